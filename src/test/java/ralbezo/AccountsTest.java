/*
 * Exercises the account setup screens through the Phone driver. Each test starts a fresh app,
 * opens the account list from Setup, and drives add, edit, default, reorder and delete by firing
 * commands and reading the alerts. Assertions check both the visible list text and the account
 * store contents.
 */
package ralbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import unnamed.AccountListScreen;
import unnamed.EditAccountForm;
import unnamed.ServiceChooser;

/** Setup → Accounts. */
public class AccountsTest {

    private static AccountListScreen accounts(Phone phone) throws Exception {
        phone.setup("Accounts");
        return phone.waitFor(AccountListScreen.class);
    }

    /**
     * Opens the service chooser from the account list, picks a service and waits for the
     * new-account form titled "Nuovo". It returns that form's text as Phone.describe renders it,
     * so labels can be checked with contains.
     */
    private static String newForm(Phone phone, String service) throws Exception {
        phone.fire("Aggiungi");
        phone.waitFor(ServiceChooser.class);
        phone.choose(service);
        phone.waitFor(d -> d instanceof Form && "Nuovo".equals(d.getTitle()));
        return phone.screen();
    }

    /**
     * Two Indietro steps are needed: the form goes back to the service chooser, and only the
     * chooser returns to the account list.
     */
    private static void backToAccounts(Phone phone) throws Exception {
        phone.fire("Indietro");
        phone.waitFor(ServiceChooser.class);
        phone.fire("Indietro");
        phone.waitFor(AccountListScreen.class);
    }

    @Test
    public void eachServiceShowsItsOwnFields() throws Exception {
        Phone phone = Phone.start();
        accounts(phone);
        // Each service form has its own label set: this one has no username field but an optional
        // signature, while the mail-based one has address and cc fields but no password.
        String easy = newForm(phone, "Ralbezo Easy");
        assertFalse(easy, easy.contains("Username:"));
        assertTrue(easy, easy.contains("Firma SMS (opzionale)"));
        backToAccounts(phone);
        String mail = newForm(phone, "Vodafone via mail");
        assertTrue(mail, mail.contains("Indirizzo e-mail:") && mail.contains("Spedisci in cc (opzionale):"));
        assertFalse(mail, mail.contains("Password:"));
        assertTrue(mail, mail.contains("Campo mittente (opzionale):"));
        backToAccounts(phone);
        String vodafone = newForm(phone, "Vodafone.it");
        assertTrue(vodafone, vodafone.contains("Username:") && vodafone.contains("Password:") && vodafone.contains("Numero mittente"));
    }

    @Test
    public void emptyFieldsBadNumberAndSecondEasyAccountAreRefused() throws Exception {
        Phone phone = Phone.start();
        AccountListScreen list = accounts(phone);
        newForm(phone, "Vodafone.it");
        // Fields are checked in the order name, username, password, sender number, and each alert
        // reports only the first failing field, so each step fixes one field and saves again.
        phone.type("Nome account:", "");
        phone.fire("Salva");
        assertEquals("Il campo nome non può essere vuoto", phone.alert());
        phone.type("Nome account:", "Voda");
        phone.fire("Salva");
        assertEquals("Il campo Username non può essere vuoto", phone.alert());
        phone.type("Username:", "utente");
        phone.fire("Salva");
        assertEquals("Il campo password non può essere vuoto", phone.alert());
        phone.type("Password:", "chiave");
        phone.type("Numero mittente", "0612345678");
        phone.fire("Salva");
        assertEquals("Il numero inserito come mittente non è valido", phone.alert());
        phone.type("Numero mittente", "3471234567");
        phone.fire("Salva");
        assertEquals("Account salvato correttamente", phone.alert());
        assertEquals(1, phone.app.accountStore.getAllIds().length);

        newForm(phone, "Ralbezo Premium");
        phone.type("Nome account:", "Premium");
        phone.fire("Salva");
        // After saving, the form returns to the account list. Adding a second account of the same
        // service type is then refused at the chooser before any form opens, leaving two stored
        // accounts.
        phone.alert();
        phone.waitFor(d -> d == list);
        phone.fire("Aggiungi");
        phone.waitFor(ServiceChooser.class);
        phone.choose("Ralbezo Premium");
        assertEquals("Esiste già un account di questo tipo, non ne puoi creare un altro", phone.alert());
        assertEquals(2, phone.app.accountStore.getAllIds().length);
    }

    @Test
    public void editDefaultMoveAndDelete() throws Exception {
        Phone phone = Phone.start();
        phone.addAccount("Ralbezo Easy", "Easy", null, null);
        phone.addAccount("Alice - ADSL", "Alice", "utente", "chiave");
        phone.addAccount("Tim.it", "Tim", "utente", "chiave");
        AccountListScreen list = accounts(phone);
        // Entries follow insertion order, and the default account gets a " (DEF)" suffix.
        assertEquals("Easy\nAlice\nTim\n", Phone.entries(list));

        phone.select("Alice");
        phone.fire("Default");
        phone.waitFor(d -> Phone.entries(list).equals("Easy\nAlice (DEF)\nTim\n"));
        assertTrue(phone.app.accountStore.getAccount(list.getSelectedAccountId()).isDefault);

        phone.select("Tim");
        // Sposta su lifts the selected entry one place and Sposta giù lowers it, so the last entry
        // ends on top and the first ends in the middle.
        phone.fire("Sposta su");
        phone.waitFor(d -> Phone.entries(list).equals("Easy\nTim\nAlice (DEF)\n"));
        phone.select("Easy");
        phone.fire("Sposta giù");
        phone.waitFor(d -> Phone.entries(list).equals("Tim\nEasy\nAlice (DEF)\n"));

        phone.choose("Tim");
        EditAccountForm edit = phone.waitFor(EditAccountForm.class);
        assertTrue(phone.screen().contains("Username:utente"));
        phone.type("Nome account:", "Tim casa");
        // Checking Default while editing moves the marker: the edited entry gains (DEF) and the
        // previous default loses it.
        phone.check("Default", true);
        phone.fire("Salva");
        assertEquals("Account salvato correttamente", phone.alert());
        assertEquals("Tim casa (DEF)\nEasy\nAlice\n", Phone.entries(list));

        phone.select("Easy");
        phone.fire("Cancella");
        assertEquals("Account cancellato correttamente", phone.alert());
        assertEquals("Tim casa (DEF)\nAlice\n", Phone.entries(list));
    }
}
