/*
 * Lists the address-book contacts and handles editing, adding, deleting, importing from a bundled
 * text file and going back to the main menu. loadContacts wraps the base load and shows edit and
 * delete only when contacts exist, so each change reloads the list. The current field holds the
 * contact form opened from this list and is cleared at the start of every command.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

import ralbezo.Ralbezo;

public final class ContactListScreen extends ContactList implements CommandListener { 
	private final Command editCommand = new Command("Modifica", Command.OK, 1);
	private final Command deleteCommand = new Command("Cancella", Command.SCREEN, 2);
	private final Command addCommand = new Command("Aggiungi",Command.SCREEN, 3);
	private final Command backCommand = new Command("Indietro",Command.BACK, 4);
	private final Command importCommand = new Command("Importa da file",Command.SCREEN, 5);
	
	public ContactForm current;
	
	public ContactListScreen(Ralbezo ralbezo) throws RalbezoException {
		super(ralbezo);
		loadContacts(0);
		addCommand(addCommand);
		addCommand(backCommand);
		addCommand(importCommand);
	}
	
	/**
	 * The base load's result is taken as an empty flag: edit and delete are added only when it is
	 * false, otherwise a ticker says the address book is empty. The same flag is returned.
	 */
	public final synchronized boolean loadContacts(int selectedId) throws RalbezoException {
		removeCommand(editCommand);
		removeCommand(deleteCommand);
		boolean empty;
		if (!(empty = super.loadContacts(selectedId))) {
			addCommand(editCommand);
			addCommand(deleteCommand);
		    setTicker(null);
		} else {
			setTicker(new Ticker("Non sono presenti contatti nella rubrica di Textora."));
		}
		return empty;
	}
		
	// Each line of the file is "name|number"; blank lines and lines starting with # are skipped
	private int importFromFile() throws RalbezoException {
		InputStream is;
		// Read from the application's resources; if the file is absent an exception is thrown
		// instead of returning 0.
		if ((is = this.getClass().getResourceAsStream("/rubrica.txt")) != null) {
			int read, result = 0;
			char chr;
			String line = ""; 
			try {
				do {
				    read = is.read();
				    // Each byte is cast straight to a char, so multi-byte characters are not
				    // decoded. A '\r' left by CRLF line endings is removed later by trim.
				    chr = (char) read;
				    // End of stream also flushes the pending line, so a last line with no newline
				    // is still imported.
				    if ((chr != '\n') && (read != -1)){
				    	line += chr;
				    } else {
				        line = line.trim();
				        if (line.length() != 0 && !line.startsWith("#")) {
				        	int x;
				        	// Lines without a '|' are skipped. The split is at the first '|', so
				        	// any later bars stay in the number.
				        	if ((x = line.indexOf("|")) != -1) {
				        		String name = line.substring(0, x).trim();
				        		String number = line.substring(x + 1, line.length()).trim();
				        		// Names over 30 chars, invalid numbers and numbers already stored
				        		// are skipped silently; a validation exception counts as invalid.
				        		// Only added contacts are counted, so a file with one new number
				        		// and one duplicate returns 1.
				        		if (name.length() <= 30) {
				        			boolean valid = false;
				        			try {  
				        				valid = Utils.isValidNumberWithPrefix(number);
				        			} catch (RalbezoException ex) {}
					        		if (valid && !ralbezo.contactStore.containsNumber(number)) {
					        			ralbezo.contactStore.addContact(new ModelHeader(name, number));
					        			result++;
					        		}
				        		}
				        	}
				        }
				        line = "";
				    }
				} while (read != -1);
				return result;
			} catch (IOException ex) {
				// Contacts added before a read error stay stored, and the message reports how many
				// there were.
				throw new RalbezoException("Si sono verificati degli errori durante l'importazione, importati correttamente " + result + " contatti");
			} finally {
				try { is.close(); } catch (IOException ex) {}
			}
		} else {
			throw new RalbezoException("Impossibile importare nuovi contatti, il file rubrica.txt non è stato trovato");
		}
	}
	
	/**
	 * Removal from the recent numbers is best effort; the contact is deleted even if that step
	 * fails.
	 */
	public final void deleteContact() throws RalbezoException {
		int contactId = getSelectedContactId();
		try {
			ralbezo.recentContactsStore.removeRecent(contactId);
		} catch (RalbezoException ex) {}
		ralbezo.contactStore.deleteRecord(contactId);
		loadContacts(-1);
		ralbezo.showAlert("Informazione", "Contatto cancellato correttamente", AlertType.INFO);
	}
	
	private void clearCurrent() {
		current = null;
	}
		
	public final synchronized void commandAction(Command cmd, Displayable d) {
		clearCurrent();
		if (d == this) {
			try {
				if ((cmd == List.SELECT_COMMAND) || (cmd == editCommand)) {
					int contactId = getSelectedContactId();
					current = new EditContactForm2(ralbezo, contactId);
					ralbezo.showScreen(current);
				} else if (cmd == addCommand) {
					current = new NewContactForm(ralbezo);
					ralbezo.showScreen(current);
				} else if (cmd == deleteCommand) { 
					deleteContact();
				} else if (cmd == backCommand) {
					ralbezo.showScreen(ralbezo.mainMenu);
				} else if (cmd == importCommand) {
					String okMessage, alertTitle;
					AlertType alertType;
					try {
						alertTitle = "Informazione";
						int importedCount;
						if ((importedCount = importFromFile()) > 0) {
							// Picks the Italian singular or plural ending: 1 gives "contatto",
							// more gives "contatti".
							String s = (importedCount == 1) ? "o" : "i";
							okMessage = "Importazione effettuata correttamente." + Utils.lineSeparator() + " Aggiunt"
									+ s + " " + importedCount + " contatt" + s;
						} else {
							okMessage = "Non sono stati trovati dei nuovi contatti da importare.";
						}
						alertType = AlertType.INFO;
					} catch (RalbezoException ex) {
						alertTitle = "Errore";
						okMessage = "Si sono verificati degli errori durante l'importazione dei contatti: " + ex.toString();
						alertType = AlertType.ERROR;
					}
					// Both success and import failure reload the list, keeping the current
					// selection, before the alert is shown.
					loadContacts(getSelectedContactId());
					ralbezo.showAlert(alertTitle, okMessage, alertType);
				}
			} catch (Throwable ex) {
				ralbezo.showAlert("Errore", "Errore durante l'elaborazione dei dati della rubrica", AlertType.ERROR);	
			}
		} else {
			ralbezo.showScreen(ralbezo.mainMenu);
		}
	}

}
