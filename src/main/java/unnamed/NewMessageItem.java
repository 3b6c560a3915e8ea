/*
 * A template form built with the fixed label "Nuovo".
 */
package unnamed;

import ralbezo.Ralbezo;

public final class NewMessageItem extends TemplateForm {

    public NewMessageItem(Ralbezo app) {
        super(app, "Nuovo");
    }
}
