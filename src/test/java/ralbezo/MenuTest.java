/*
 * Covers the main menu and setup options: which menu entries each setting shows, how pause and
 * exit release the record stores, that every option is saved and shown again, and the login that
 * compose and status requests depend on. Tests reach each option form by name through Setup and
 * read or set its first choice group.
 */
package ralbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

import unnamed.AboutForm;
import unnamed.ComposeForm;
import unnamed.ContactListScreen;
import unnamed.SentMessages;
import unnamed.SetupMenu;
import unnamed.SmsRecord;
import unnamed.Utils;

/** Main menu, setup options, login and info. */
public class MenuTest {

    @Test
    public void menuEntriesFollowTheSettingsAndOpenTheirScreens() throws Exception {
        Phone phone = Phone.start();
        // Ultimo messaggio option 2 hides that entry. Messaggi inviati option 1 and address-book
        // option 0 add their entries, each in a fixed place among the others.
        phone.option("Ultimo messaggio", 2);
        assertEquals("Nuovo messaggio\nStatistiche\nSetup\nInfo\n", Phone.entries(phone.app.mainMenu));
        phone.option("Messaggi inviati", 1);
        phone.option("Tipo di rubrica", 0);
        assertEquals("Nuovo messaggio\nMessaggi inviati\nStatistiche\nRubrica Ralbezo\nSetup\nInfo\n", Phone.entries(phone.app.mainMenu));

        // visible positions map back to the full order with entries hidden
        phone.app.mainMenu.setSelectedIndex(1, true);
        phone.fire(phone.app.mainMenu, List.SELECT_COMMAND);
        phone.waitFor(SentMessages.class);
        phone.fire("Indietro");
        phone.waitFor(d -> d == phone.app.mainMenu);
        phone.choose("Rubrica Ralbezo");
        phone.waitFor(ContactListScreen.class);
        phone.fire("Indietro");
        phone.waitFor(d -> d == phone.app.mainMenu);
        phone.choose("Statistiche");
        // With no account configured, the statistics screen shows a notice instead of figures.
        phone.waitForText("Non ci sono account configurati");
        phone.fire("Indietro");
        phone.waitFor(d -> d == phone.app.mainMenu);
        phone.choose("Info");
        phone.waitFor(AboutForm.class);
        assertTrue(phone.screen().contains("Versione: 2.10"));
        phone.fire("Ok");
        phone.waitFor(d -> d == phone.app.mainMenu);

        // Option 1 of Ultimo messaggio shows the entry again, right after Nuovo messaggio.
        phone.option("Ultimo messaggio", 1);
        assertEquals("Nuovo messaggio\nUltimo messaggio\nMessaggi inviati\nStatistiche\nRubrica Ralbezo\nSetup\nInfo\n", Phone.entries(phone.app.mainMenu));
    }

    @Test
    public void pauseAndStartReturnToTheShownScreenAndExitClosesTheStores() throws Exception {
        Phone phone = Phone.start();
        phone.choose("Setup");
        SetupMenu setup = phone.waitFor(SetupMenu.class);
        // pauseApp closes the settings store, which is null afterwards. startApp reopens it and
        // shows again the screen that was current before.
        phone.app.pauseApp();
        assertNull(phone.app.settingsStore.recordStore);
        phone.app.startApp();
        phone.waitFor(d -> d == setup);
        assertEquals("", phone.app.settingsStore.getUsername());
        phone.fire("Indietro");
        phone.waitFor(d -> d == phone.app.mainMenu);
        // Esci closes both the settings and account stores.
        phone.fire("Esci");
        assertNull(phone.app.settingsStore.recordStore);
        assertNull(phone.app.accountStore.recordStore);
    }

    @Test
    public void everyOptionIsSavedAndShownAgain() throws Exception {
        Phone phone = Phone.start();
        String[] options = {"Qualità immagine", "Tipo connessione", "Chiudi connessione", "Messaggi inviati",
            "Tipo di rubrica", "Contacaratteri", "Ultimo messaggio"};
        // The expected default index of each option, in the same order as options, and the index
        // then chosen.
        int[] defaults = {0, 0, 0, 0, 1, 1, 0};
        int[] chosen = {1, 1, 1, 3, 0, 0, 3};
        for (int i = 0; i < options.length; i++) {
            assertEquals(options[i], defaults[i], selected(phone, options[i]));
            phone.option(options[i], chosen[i]);
            assertEquals(options[i], chosen[i], selected(phone, options[i]));
        }
        // Each chosen index maps to a getter value. Index 1 turns the first three options off,
        // index 3 of Messaggi inviati keeps 30 messages, index 0 turns on address book and
        // counter, and index 3 sets last-message mode 3.
        assertFalse(phone.app.settingsStore.isImageQualityHigh());
        assertFalse(phone.app.settingsStore.isHttpConnection());
        assertFalse(phone.app.settingsStore.isKeepConnectionOpen());
        assertEquals(30, phone.app.settingsStore.getSentSavingLimit());
        assertTrue(phone.app.settingsStore.isAddressBookEnabled());
        assertTrue(phone.app.settingsStore.isCharCounterEnabled());
        assertEquals(3, phone.app.settingsStore.getLastMessageMode());
    }

    /**
     * Opens the option's form, reads its selected index and returns to the main menu, so the loop
     * can call option next without changing screen.
     */
    private static int selected(Phone phone, String option) throws Exception {
        phone.setup(option);
        Form form = (Form) phone.waitFor(d -> d instanceof Form && d.getTitle().equals(option));
        int index = ((ChoiceGroup) form.get(0)).getSelectedIndex();
        phone.fire("Indietro");
        phone.waitFor(SetupMenu.class);
        phone.fire("Indietro");
        phone.waitFor(d -> d == phone.app.mainMenu);
        return index;
    }

    @Test
    public void loweringTheKeptMessagesClearsThem() throws Exception {
        Phone phone = Phone.start();
        // Index 2 lets a message be kept. Switching to 3 keeps the stored one, while switching to
        // 1 empties the sent log.
        phone.option("Messaggi inviati", 2);
        phone.app.sentLogStore.addRecord(new SmsRecord(1, "3471234567", "uno", 1));
        phone.option("Messaggi inviati", 3);
        assertEquals(1, phone.app.sentLogStore.size());
        phone.option("Messaggi inviati", 1);
        assertEquals(0, phone.app.sentLogStore.size());
    }

    @Test
    public void loginRefusesEmptyFieldsAndIsUsedByComposeAndRequests() throws Exception {
        Phone phone = Phone.start();
        phone.choose("Nuovo messaggio");
        // Without a login, compose is refused with an alert before any form opens.
        assertTrue(phone.alert().startsWith("Per poter spedire gli SMS devi inserire il tuo username"));

        phone.setup("Login su Ralbezo");
        phone.waitFor(Form.class);
        // Username is checked before password, and nothing is stored while either one is empty.
        phone.type("Username:", "");
        phone.type("Password:", "pw");
        phone.fire("Salva");
        assertEquals("Il campo username non può essere vuoto", phone.alert());
        phone.type("Username:", "mario");
        phone.type("Password:", "");
        phone.fire("Salva");
        assertEquals("Il campo password non può essere vuoto", phone.alert());
        assertEquals("", phone.app.settingsStore.getUsername());
        phone.type("Password:", "segreta");
        phone.fire("Salva");
        assertEquals("Impostazioni salvate correttamente", phone.alert());
        phone.waitFor(SetupMenu.class);
        phone.fire("Indietro");
        phone.waitFor(d -> d == phone.app.mainMenu);
        // The status query string carries the saved username and password as e and d, after fixed
        // v and s values.
        assertEquals("v=2100&s=2&e=mario&d=segreta", Utils.buildStatusUrl(phone.app));

        phone.choose("Nuovo messaggio");
        // With a login but no account, compose is still refused until an account exists.
        assertTrue(phone.alert().startsWith("Per poter spedire gli SMS devi devi creare almeno un account"));
        phone.addAccount("Ralbezo Easy", "Easy", null, null);
        phone.choose("Nuovo messaggio");
        phone.waitFor(ComposeForm.class);
    }
}
