/*
 * Account form titled "Nuovo" for the given accountId, built by AccountForm.
 */
package unnamed;

import ralbezo.Ralbezo;

public final class NewAction extends AccountForm {

    public NewAction(Ralbezo ralbezo, int accountId) {
        super(ralbezo, "Nuovo", accountId);
    }
}
