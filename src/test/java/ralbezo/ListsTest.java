/*
 * Exercises two list screens backed by record stores: templates under Setup and the address book
 * opened from the main menu. Each is driven through add, edit, reorder or delete and the alert
 * each action shows. The address book entry appears only after the address-book type option is set
 * to 0.
 */
package ralbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import unnamed.ContactListScreen;
import unnamed.EditContactForm;
import unnamed.EditContactForm2;
import unnamed.ModelListScreen;

/** Templates (Setup → Modelli) and the address book (Rubrica Ralbezo). */
public class ListsTest {

    @Test
    public void templatesAreAddedEditedMovedDeletedAndShortenedInTheList() throws Exception {
        Phone phone = Phone.start();
        phone.setup("Modelli");
        ModelListScreen list = phone.waitFor(ModelListScreen.class);
        // An empty template store shows a ticker instead of entries.
        assertEquals("Non ci sono modelli salvati.", list.getTicker().getString());
        phone.fire("Aggiungi");
        phone.waitFor(Form.class);
        phone.fire("Salva");
        assertEquals("Il campo testo non può essere vuoto", phone.alert());
        phone.type("Testo:", "Ci vediamo domani alle otto davanti al cinema");
        phone.fire("Salva");
        assertEquals("Modello salvato correttamente", phone.alert());
        phone.fire("Aggiungi");
        phone.waitFor(Form.class);
        phone.type("Testo:", "Ciao");
        phone.fire("Salva");
        phone.alert();
        // A long template text is cut in the list to its first 24 characters plus " ...", while a
        // short one shows whole.
        assertEquals("Ci vediamo domani alle o ...\nCiao\n", Phone.entries(list));

        phone.select("Ciao");
        phone.fire("Sposta su");
        phone.waitFor(d -> Phone.entries(list).equals("Ciao\nCi vediamo domani alle o ...\n"));
        phone.fire("Sposta giù");
        phone.waitFor(d -> Phone.entries(list).equals("Ci vediamo domani alle o ...\nCiao\n"));

        phone.choose("Ciao");
        phone.waitFor(EditContactForm.class);
        // Editing replaces the text in place and keeps the entry's position.
        phone.type("Testo:", "Ciao a tutti");
        phone.fire("Salva");
        phone.alert();
        assertEquals("Ci vediamo domani alle o ...\nCiao a tutti\n", Phone.entries(list));

        phone.select("Ci vediamo");
        phone.fire("Cancella");
        assertEquals("Modello cancellato correttamente", phone.alert());
        assertEquals("Ciao a tutti\n", Phone.entries(list));
    }

    private static ContactListScreen addressBook(Phone phone) throws Exception {
        // Option 0 of the address-book type adds the address-book entry to the main menu.
        phone.option("Tipo di rubrica", 0);
        phone.choose("Rubrica Ralbezo");
        return phone.waitFor(ContactListScreen.class);
    }

    @Test
    public void contactsAreAddedEditedAndDeletedAndBadNumbersRefused() throws Exception {
        Phone phone = Phone.start();
        ContactListScreen list = addressBook(phone);
        phone.fire("Aggiungi");
        phone.waitFor(Form.class);
        phone.type("Nome:", "Mario");
        // A number starting with 06 is refused. A mobile number is accepted, and so is the +39
        // form used in the later edit.
        phone.type("Numero:", "0612345678");
        phone.fire("Salva");
        assertEquals("Il numero di telefono inserito non è valido", phone.alert());
        phone.type("Numero:", "3471234567");
        phone.fire("Salva");
        assertEquals("Contatto salvato correttamente", phone.alert());
        phone.waitFor(d -> Phone.entries(list).equals("Mario\n"));

        phone.choose("Mario");
        phone.waitFor(EditContactForm2.class);
        assertTrue(phone.screen().contains("Numero:3471234567"));
        phone.type("Numero:", "+393401234567");
        phone.fire("Salva");
        phone.alert();
        // The edited contact is read back through the id selected in the list.
        int id = list.getSelectedContactId();
        assertEquals("+393401234567", phone.app.contactStore.getContact(id).number);

        // Deleting the only contact leaves the store empty.
        phone.fire("Cancella");
        assertEquals("Contatto cancellato correttamente", phone.alert());
        assertTrue(phone.app.contactStore.isEmpty());
    }

    @Test
    public void importAddsTheValidNewLinesOfTheFile() throws Exception {
        Phone phone = Phone.start();
        ContactListScreen list = addressBook(phone);
        phone.fire("Importa da file");
        // The first import adds three contacts; running it again adds none, so contacts already
        // stored are not added twice.
        assertEquals("Importazione effettuata correttamente.\n Aggiunti 3 contatti", phone.alert());
        phone.waitFor(d -> Phone.entries(list).equals("Anna\nBruno\nDario\n"));
        phone.fire("Importa da file");
        assertEquals("Non sono stati trovati dei nuovi contatti da importare.", phone.alert());
    }
}
