/*
 * Base form for entering a contact's name and number, shared by the add and edit screens. On save
 * it checks both fields. It then updates the existing record when the form is an EditContactForm2,
 * or adds a new one. Next it reloads the address book list with that record selected and shows a
 * confirmation that leads back to the list. Delete is handed to the list, and back returns to it.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import ralbezo.Ralbezo;

/**
 * Classe utilizzata per la visualizzazione e l'inserimento di contatti in rubrica
 */
public abstract class ContactForm extends Form implements CommandListener {
    private Ralbezo ralbezo;
    private TextField nameField;
    private TextField numberField;
    private final Command saveCommand = new Command("Salva", Command.OK, 1);
    private final Command backCommand = new Command("Indietro", Command.BACK, 2);

    public ContactForm(Ralbezo ralbezo, String s) {
        super(s);

        this.ralbezo = ralbezo;
        // Names are capped at 30 characters and numbers at 20; the number field accepts
        // phone-number input only.
        nameField = new TextField("Nome:", null, 30, TextField.ANY);
        append(nameField);
        numberField = new TextField("Numero:", null, 20, TextField.PHONENUMBER);
        append(numberField);
        addCommand(saveCommand);
        addCommand(backCommand);
    }

    public final void setContact(ModelHeader header) {
        nameField.setString(header.name);
        numberField.setString(header.number);
    }

    public final String getName() {
        return nameField.getString();
    }

    public final String getNumber() {
        return numberField.getString();
    }

    public synchronized void commandAction(Command command, Displayable displayable) {
        final ContactListScreen contactList = ralbezo.mainMenu.addressBookScreen;

        // Commands are acted on only when this form is the screen the address book list tracks as
        // current. From any other displayable, every command just goes back to the list.
        if (displayable == contactList.current) {
            try {
                if (command == saveCommand) {
                    final String name = getName();
                    final String number = getNumber();
                    try {
                        if (name == null || name.equals(""))
                            throw new RalbezoException("Il campo nome non può essere vuoto");
                        if (number == null || number.equals(""))
                            throw new RalbezoException("Il campo numero non può essere vuoto");
                        // The return value is unused. A RalbezoException thrown here is shown as a
                        // warning, the same as the empty-field checks.
                        Utils.isValidNumberWithPrefix(number);

                        final ModelHeader contact = new ModelHeader(name, number);
                        final int recordId;
                        if (this instanceof EditContactForm2) {
                            recordId = ((EditContactForm2) this).recordId;
                            ralbezo.contactStore.updateContact(recordId, contact);
                        } else {
                            recordId = ralbezo.contactStore.addContact(contact);
                        }

                        // Passing the saved record id makes the reloaded list select the contact
                        // just saved.
                        contactList.loadContacts(recordId);
                        ralbezo.showAlert("Informazione", "Contatto salvato correttamente", AlertType.INFO, contactList);
                    } catch (RalbezoException exception) {
                        ralbezo.showAlert("Attenzione", exception.toString(), AlertType.WARNING);
                    }
                } else if (command == EditContactForm2.deleteCommand) {
                    contactList.deleteContact();
                } else if (command == backCommand) {
                    ralbezo.showScreen(contactList);
                }
            } catch (Throwable throwable) {
                // Any other throwable, including runtime errors, is reported as a general address
                // book error.
                ralbezo.showAlert("Errore", "Errore durante l'elaborazione dei dati della rubrica", AlertType.ERROR);
            }
        } else {
            ralbezo.showScreen(contactList);
        }
    }
}
