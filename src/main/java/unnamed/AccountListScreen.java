/*
 * Shows the saved accounts as a list and handles its commands: open an edit form, start adding
 * through a service chooser, set the default, delete, reorder and go back. loadAccounts wraps the
 * base class load and fits the available commands to the account count, so each change ends by
 * reloading the list. The account forms read the editForm and addForm fields to route their own
 * commands and their back navigation.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

import ralbezo.Ralbezo;

public final class AccountListScreen extends AccountList implements CommandListener {
	private final Command defaultCommand = new Command("Default", Command.OK, 1);
	private final Command addCommand = new Command("Aggiungi", Command.SCREEN, 2);
	private final Command editCommand = new Command("Modifica", Command.SCREEN, 3);
	private final Command deleteCommand = new Command("Cancella", Command.SCREEN, 4);
	private final Command backCommand = new Command("Indietro", Command.BACK, 5);
	private final Command moveUpCommand = new Command("Sposta su", Command.SCREEN, 6);
	private final Command moveDownCommand = new Command("Sposta giù", Command.SCREEN, 7);       
	
	public AccountForm editForm;
	public ServiceChooser addForm;
	
		
	public AccountListScreen(Ralbezo ralbezo) throws RalbezoException {
		super(ralbezo);
		loadAccounts(-1);
		addCommand(addCommand);
		addCommand(backCommand);
	}
	
	/**
	 * Context commands are removed first and then re-added by count. With no accounts there are
	 * none, plus a ticker; one account adds edit, default and delete; two or more also add move up
	 * and move down, giving five in all.
	 */
	public final synchronized int loadAccounts(int selectedIndex) throws RalbezoException {
		removeCommand(editCommand);
		removeCommand(defaultCommand);
		removeCommand(deleteCommand);
		removeCommand(moveUpCommand);
		removeCommand(moveDownCommand);
		int count;
		if ((count = super.loadAccounts(selectedIndex)) > 0) {
			addCommand(editCommand);
			addCommand(defaultCommand);
			addCommand(deleteCommand);
			if (count > 1) {
				addCommand(moveUpCommand);
				addCommand(moveDownCommand);
			}
		    setTicker(null);
		} else {
			setTicker(new Ticker("Non ci sono Account salvati."));
		}
		return count;
	}

	/**
	 * Deletes the account whose id the current selection maps to, then reloads with no preferred
	 * selection.
	 */
	public final void deleteAccount() throws RalbezoException {
		int index = getSelectedAccountId();
		ralbezo.accountStore.deleteRecord(index);
		loadAccounts(-1);
		ralbezo.showAlert("Informazione", "Account cancellato correttamente", AlertType.INFO);
	}
	
	private void clearEditForm() {
		editForm = null;
	}
	
	public final synchronized void commandAction(Command cmd, Displayable d) {
		// Drops the previous edit form reference on every command, so AccountForm ignores commands
		// from a form that is no longer current.
		clearEditForm();
		final SetupMenu setupScreen = ralbezo.mainMenu.setupScreen;
		if (d == this) {
			try {
				if ((cmd == List.SELECT_COMMAND) || (cmd == editCommand)) {
					int index = getSelectedAccountId();
					// The record's providerId is passed as the form's service type.
					EditAccountForm form = new EditAccountForm(ralbezo,
							ralbezo.accountStore.getAccount(index).providerId, index);
					editForm = form;
					ralbezo.showScreen(form);
				} else if (cmd == addCommand) {
					addForm = new ServiceChooser(ralbezo);
					ralbezo.showScreen(addForm);
				} else if (cmd == defaultCommand) {
					int index = getSelectedAccountId();
					ralbezo.accountStore.setDefaultAccount(index);
					loadAccounts(index);
					ralbezo.showScreen(this);
				} else if (cmd == deleteCommand) { 
					deleteAccount();
				} else if (cmd == moveUpCommand) {
					int index;
					// Moving needs a row above, where index > 0, or a row below, where index <
					// size() - 1. The two account ids swap positions in the store, and the list
					// reloads passing the moved account's id.
					if ((index = getSelectedIndex()) > 0) {
						int id = getAccountId(index), upperId = getAccountId(index - 1);
						ralbezo.accountStore.swapPositions(id, upperId);
						loadAccounts(id);
						ralbezo.showScreen(this);
					}
				} else if (cmd == moveDownCommand) {
					int index;
					if ((index = getSelectedIndex()) < size() - 1) {
						int id = getAccountId(index), loweredId = getAccountId(index + 1);
						ralbezo.accountStore.swapPositions(id, loweredId);
						loadAccounts(id);
						ralbezo.showScreen(this);
					}
				} else if (cmd == backCommand) {
					ralbezo.showScreen(setupScreen);
				}
			} catch (Throwable ex) {
				ralbezo.showAlert("Errore", "Errore durante l'elaborazione degli account", AlertType.ERROR);	
			}
		} else {
			// Events from other displayables return to the setup menu.
			ralbezo.showScreen(setupScreen);
		}
	}

}
