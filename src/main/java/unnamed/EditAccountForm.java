/*
 * Account form in edit mode: it fills its fields from the account at accountIndex and adds the
 * shared delete command, and AccountForm reads accountIndex to update that record on save.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import ralbezo.Ralbezo;

public final class EditAccountForm extends AccountForm {
	public static final Command deleteCommand = new Command("Cancella", Command.SCREEN, 3);
	
	public int accountIndex;
	
	public EditAccountForm(Ralbezo ralbezo, int serviceType, int accountIndex) throws RalbezoException {
		super(ralbezo, "Modifica", serviceType);
		this.accountIndex = accountIndex;
		loadAccount(accountIndex);
		addCommand(deleteCommand);
	}
	
}
