/*
 * Template form in edit mode that loads the entry at contactIndex and adds a shared static delete
 * command.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import ralbezo.Ralbezo;

public final class EditContactForm extends TemplateForm {
	public static final Command deleteCommand = new Command("Cancella", Command.SCREEN, 3);
	
	public int contactIndex;
	
	public EditContactForm(Ralbezo ralbezo, int contactIndex) throws RalbezoException {
		super(ralbezo, "Modifica");
		this.contactIndex = contactIndex;
		load(contactIndex);
		addCommand(deleteCommand);
	}
	
}
