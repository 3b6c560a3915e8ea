/*
 * Drives the new-message flow: the compose form with its account choice and recipient, the message
 * text box with templates, last message, counter and compression, and the menu entry that reopens
 * the last message. Every test starts from ready, which logs in and adds accounts, because compose
 * refuses to open without a login and at least one account.
 */
package ralbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import unnamed.AddressBookList;
import unnamed.ComposeForm;
import unnamed.CompressionForm;
import unnamed.ContactsScreen;
import unnamed.MessageBox;
import unnamed.ModelHeader;
import unnamed.Record;

/** Nuovo messaggio: the compose form and the message box. */
public class ComposeTest {

    /**
     * Services whose name starts with "Ralbezo" are added without username and password, and the
     * others get fixed credentials. Each account is named by the first three characters of its
     * service, which is how its choice entry is later found.
     */
    private static Phone ready(String... accounts) throws Exception {
        Phone phone = Phone.start();
        phone.login("mario", "segreta");
        for (String service : accounts) {
            boolean login = !service.startsWith("Ralbezo");
            phone.addAccount(service, service.substring(0, 3), login ? "utente" : null, login ? "chiave" : null);
        }
        return phone;
    }

    private static ComposeForm compose(Phone phone) throws Exception {
        phone.choose("Nuovo messaggio");
        return phone.waitFor(ComposeForm.class);
    }

    @Test
    public void numberModeChecksTheRecipientAgainstTheChosenAccount() throws Exception {
        Phone phone = ready("Ralbezo Easy", "Tin.it - Virgilio.it");
        ComposeForm form = compose(phone);
        assertTrue(phone.screen(), phone.screen().contains("Account: [x]Ral [ ]Tin"));
        phone.fire("Scrivi");
        assertEquals("Devi inserire il numero del destinatario", phone.alert());
        // With the first account a foreign number is refused as non-Italian. The second account
        // accepts it but still rejects a number starting with 06.
        phone.type("A:", "+441234567890");
        phone.fire("Scrivi");
        assertEquals("Con il servizio scelto è possibile inviare SMS solamente a cellulari italiani.", phone.alert());
        phone.check("Tin", true);
        phone.type("A:", "0612345678");
        phone.fire("Scrivi");
        assertEquals("Il numero di telefono inserito non è valido", phone.alert());
        phone.type("A:", "+441234567890");
        phone.fire("Scrivi");
        phone.waitFor(MessageBox.class);
        // The pending message records the chosen account by its store id, here the second id
        // returned by getAllIds.
        assertEquals("+441234567890", phone.app.mainMenu.recipientLabel);
        assertEquals("+441234567890", form.pendingMessage.recipient);
        assertEquals(phone.app.accountStore.getAllIds()[1], form.pendingMessage.accountId);
    }

    @Test
    public void contactModeUsesRecentContactsAndTheAddressBook() throws Exception {
        Phone phone = ready("Ralbezo Easy");
        phone.app.contactStore.addContact(new ModelHeader("Anna", "3471234567"));
        // Address-book option 0 switches the compose form to contact mode, where recipients are
        // picked from stored contacts instead of typed.
        phone.option("Tipo di rubrica", 0);
        ComposeForm form = compose(phone);
        assertEquals("Per aggiungere un contatto seleziona \"Rubrica Ralbezo\"", form.getTicker().getString());
        phone.fire("Scrivi");
        assertEquals("Devi selezionare almeno un destinatario", phone.alert());

        phone.fire("Rubrica Ralbezo");
        AddressBookList book = phone.waitFor(AddressBookList.class);
        // The book list may fill after the screen is shown, so the test waits for the one stored
        // contact before confirming.
        phone.waitFor(d -> book.size() == 1);
        phone.fire("Ok");
        phone.waitFor(d -> d == form);
        assertTrue(phone.screen(), phone.screen().contains("[x]Anna 3471234567"));

        // Nuovo numero turns the recipient back into a plain A: field, and Ultimi numeri then
        // returns to the recent-contacts choice.
        phone.fire("Nuovo numero");
        phone.waitFor(d -> Phone.describe(d).startsWith("ComposeForm Nuovo messaggio\nA:\n"));
        // Recent id 99 has no stored contact, yet the choice still shows Anna checked, so an entry
        // that fails to load is skipped.
        phone.app.recentContactsStore.addRecent(99); // a recent contact that no longer loads, ahead of Anna
        phone.fire("Ultimi numeri");
        phone.waitFor(d -> Phone.describe(d).contains("[x]Anna 3471234567"));
        phone.fire("Scrivi");
        phone.waitFor(MessageBox.class);
        // In contact mode the menu label shows the contact name while the pending message holds
        // its number.
        assertEquals("Anna", phone.app.mainMenu.recipientLabel);
        assertEquals("3471234567", form.pendingMessage.recipient);
    }

    @Test
    public void templateLastMessageClearAndSignature() throws Exception {
        Phone phone = ready();
        phone.addAccount("Ralbezo Easy", "Easy", null, null);
        unnamed.ServiceRecord account = phone.app.accountStore.getAccount(phone.app.accountStore.getAllIds()[0]);
        // The account's sender text becomes the initial text of a new message box. With Usa la
        // firma unchecked, the new box instead starts with the previously written text.
        account.sender = "-- Mario";
        phone.app.accountStore.updateAccount(account);
        phone.app.templateStore.addRecord(new Record(0, "Buongiorno"));

        compose(phone);
        phone.type("A:", "3471234567");
        phone.fire("Scrivi");
        TextBox box = phone.waitFor(MessageBox.class);
        assertEquals("-- Mario", box.getString());
        box.setString("Primo testo");
        phone.fire("Modelli");
        phone.waitFor(ContactsScreen.class);
        phone.choose("Buongiorno");
        phone.waitFor(d -> d == box);
        assertEquals("Buongiorno", box.getString());
        // Cancella testo empties the box, and Ultimo messaggio restores the text typed before the
        // template replaced it.
        phone.fire("Cancella testo");
        assertEquals("", box.getString());
        phone.fire("Ultimo messaggio");
        assertEquals("Primo testo", box.getString());

        phone.fire("Indietro");
        phone.waitFor(ComposeForm.class);
        phone.check("Usa la firma", false);
        phone.fire("Scrivi");
        TextBox plain = (TextBox) phone.waitFor(d -> d instanceof MessageBox && d != box);
        assertEquals("Primo testo", plain.getString());
    }

    @Test
    public void counterShowsLengthAndPartsWhenEnabled() throws Exception {
        Phone phone = ready("Ralbezo Easy", "Vodafone.it");
        compose(phone);
        phone.type("A:", "3471234567");
        phone.fire("Scrivi");
        // With the counter option at its default the title is plain; option 0 turns it into a
        // length-over-limit count.
        assertEquals("Testo SMS:", phone.waitFor(MessageBox.class).getTitle());
        phone.fire("Indietro");
        phone.waitFor(ComposeForm.class);
        phone.fire("Indietro");
        phone.waitFor(d -> d == phone.app.mainMenu);

        phone.option("Contacaratteri", 0);
        compose(phone);
        phone.type("A:", "3471234567");
        phone.fire("Scrivi");
        TextBox easy = phone.waitFor(MessageBox.class);
        assertEquals("0/160", easy.getTitle());
        easy.setString("ciao");
        phone.waitFor(d -> "4/160".equals(d.getTitle()));
        phone.fire("Indietro");
        phone.waitFor(ComposeForm.class);
        phone.check("Vod", true);
        phone.fire("Scrivi");
        TextBox vodafone = (TextBox) phone.waitFor(d -> d instanceof MessageBox && d != easy);
        // the text written before Indietro comes back as the last message
        phone.waitFor(d -> "4/360 (1/3)".equals(vodafone.getTitle()));
        // The limit depends on the account: 160 for the first service, and 360 in three parts for
        // the other, so 200 characters fill 2 of 3 parts.
        vodafone.setString("x".repeat(200));
        phone.waitFor(d -> "200/360 (2/3)".equals(d.getTitle()));
    }

    @Test
    public void compressionAtEachLevel() throws Exception {
        Phone phone = ready("Ralbezo Easy");
        compose(phone);
        phone.type("A:", "3471234567");
        phone.fire("Scrivi");
        TextBox box = phone.waitFor(MessageBox.class);
        box.setString("Non so quando ci vediamo, forse domani per due ore");
        phone.fire("Comprimi");
        CompressionForm form = phone.waitFor(CompressionForm.class);
        // The first form item is the level gauge. Setting it from code does not notify the form,
        // so itemStateChanged is called by hand.
        Gauge gauge = (Gauge) form.get(0);
        String[] expected = {
            null,
            "Non so quando ci vediamo,forse domani X 2 ore",
            "Nn so qnd c ved,forse domaX2 ore",
            "NnSoQndCVed,forseDomax2Ore",
            "NnSoQndCVed,forseDomax2Ore",
            "NnSQndCVd,frsDmx2Or"};
        // Level 0 leaves the text unchanged and higher levels shorten it further; levels 3 and 4
        // give the same result for this text. The third screen line holds the preview, stripped of
        // its length label.
        for (int level = 0; level <= 5; level++) {
            gauge.setValue(level);
            form.itemStateChanged(gauge);
            assertEquals("level " + level, level == 0 ? box.getString() : expected[level], phone.screen().split("\n")[2].replaceFirst("^Lunghezza \\(\\d+/160\\):", ""));
        }
        phone.fire("Ok");
        phone.waitFor(d -> d == box);
        assertEquals(expected[5], box.getString());
    }

    @Test
    public void lastMessageEntryRestoresNumberAccountAndText() throws Exception {
        Phone phone = ready("Ralbezo Easy", "Tim.it");
        compose(phone);
        phone.type("A:", "3331234567");
        phone.check("Tim", true);
        phone.fire("Scrivi");
        phone.waitFor(MessageBox.class).setString("Ci sentiamo dopo");
        phone.fire("Indietro");
        phone.waitFor(ComposeForm.class);
        phone.fire("Indietro");
        phone.waitFor(d -> d == phone.app.mainMenu);

        // Ultimo messaggio restores recipient, account choice and text together, from the message
        // left unsent through Indietro.
        phone.choose("Ultimo messaggio");
        phone.waitFor(ComposeForm.class);
        assertTrue(phone.screen(), phone.screen().contains("A:3331234567") && phone.screen().contains("[ ]Ral [x]Tim"));
        phone.fire("Scrivi");
        assertEquals("Ci sentiamo dopo", phone.waitFor(MessageBox.class).getString());
    }
}
