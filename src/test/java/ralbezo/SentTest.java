/*
 * Drives the app through the Phone helper against a running StandIn process to check the
 * sent-messages list and the statistics screens. The first test sets the "Messaggi inviati" option
 * to choice 1 and sends eleven messages. It then expects ten to be kept, newest first, opens one
 * to resend and another to forward, and deletes a third. The second test sends on two accounts and
 * checks the today and total counters before and after each reset. Every fire or choose is
 * followed by a wait for the screen or condition it should produce, so the next step always starts
 * from a known screen.
 */
package ralbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import unnamed.ComposeForm;
import unnamed.MessageBox;
import unnamed.MessageSentForm;
import unnamed.SentMessages;

/** Messaggi inviati and Statistiche, from real sends to the stand-in. */
public class SentTest {

    /**
     * Goes back to the main menu and blocks until it is the shown screen, so the next send starts
     * from the same place every time.
     */
    private static void toMenu(Phone phone) throws Exception {
        phone.fire("Menu");
        phone.waitFor(d -> d == phone.app.mainMenu);
    }

    @Test
    public void sentMessagesAreListedViewedResentAndDeletedAndTheOldestReplaced() throws Exception {
        StandIn.start();
        Phone phone = Phone.start();
        phone.login("mario", "segreta");
        phone.addAccount("Ralbezo Easy", "Easy", null, null);
        phone.option("Messaggi inviati", 1);
        // Eleven sends, while the assertion below expects the store to hold ten; the list checks
        // further down show that the first send is the one replaced.
        for (int i = 1; i <= 11; i++) {
            phone.send("3471234567", "messaggio numero " + i);
            phone.waitForText("Messaggio spedito correttamente.");
            toMenu(phone);
        }
        assertEquals(10, phone.app.sentLogStore.size());

        phone.choose("Messaggi inviati");
        SentMessages list = phone.waitFor(SentMessages.class);
        // The list may fill after it is shown, so the test waits for all ten entries before
        // reading any of them.
        phone.waitFor(d -> list.size() == 10);
        // Entries are numbered from 1 with the newest first: entry 1 is send 11 and entry 10 is
        // send 2, so send 1 is the one that was dropped.
        assertEquals("1 - messaggio numero 11", list.getString(0));
        assertEquals("10 - messaggio numero 2", list.getString(9));

        phone.choose("1 - ");
        phone.waitFor(MessageSentForm.class);
        String detail = phone.screen();
        assertTrue(detail, detail.contains("Account: \nEasy") && detail.contains("Destinatario: \n3471234567")
                && detail.contains("Testo: \nmessaggio numero 11"));
        // Reinvia is expected to keep the recipient and to carry the old text into the message
        // box, as the two checks below show.
        phone.fire("Reinvia");
        ComposeForm resend = phone.waitFor(ComposeForm.class);
        assertTrue(phone.screen(), phone.screen().contains("A:3471234567"));
        phone.fire("Scrivi");
        TextBox box = phone.waitFor(MessageBox.class);
        assertEquals("messaggio numero 11", box.getString());

        phone.fire("Indietro");
        phone.waitFor(d -> d == resend);
        phone.fire("Indietro");
        phone.waitFor(d -> d == phone.app.mainMenu);
        phone.choose("Messaggi inviati");
        SentMessages again = phone.waitFor(SentMessages.class);
        phone.waitFor(d -> again.size() == 10);
        phone.choose("2 - ");
        phone.waitFor(MessageSentForm.class);
        // Unlike Reinvia, Inoltra is expected to leave the recipient empty. The text of entry 2,
        // which is send 10, becomes the main menu's lastText.
        phone.fire("Inoltra");
        phone.waitFor(ComposeForm.class);
        assertTrue(phone.screen(), phone.screen().contains("A:\n"));
        assertEquals("messaggio numero 10", phone.app.mainMenu.lastText);

        phone.fire("Indietro");
        phone.waitFor(d -> d == phone.app.mainMenu);
        phone.choose("Messaggi inviati");
        SentMessages last = phone.waitFor(SentMessages.class);
        phone.waitFor(d -> last.size() == 10);
        // Cancella acts on entry 3, which is send 9. The list then shrinks to nine and renumbers,
        // so the new entry 3 shows send 8.
        phone.select("3 - ");
        phone.fire("Cancella");
        assertEquals("Messaggio cancellato correttamente", phone.alert());
        phone.waitFor(d -> last.size() == 9);
        assertEquals("3 - messaggio numero 8", last.getString(2));
    }

    @Test
    public void statisticsCountTodayAndTotalAndResetAfterConfirmation() throws Exception {
        StandIn.start();
        Phone phone = Phone.start();
        phone.login("mario", "segreta");
        phone.addAccount("Ralbezo Easy", "Easy", null, null);
        phone.addAccount("Vodafone.it", "Voda", "utente", "chiave");
        phone.send("3471234567", "uno");
        phone.waitForText("Messaggio spedito correttamente.");
        toMenu(phone);
        phone.choose("Nuovo messaggio");
        phone.waitFor(ComposeForm.class);
        phone.type("A:", "3471234567");
        phone.check("Voda", true);
        phone.fire("Scrivi");
        // A 200-character text on the Voda account is expected to count as two messages, which is
        // why the statistics below show Voda as 2.
        phone.waitFor(MessageBox.class).setString("y".repeat(200));
        phone.fire("Invia");
        phone.waitForText("Messaggio spedito correttamente.");
        toMenu(phone);

        phone.choose("Statistiche");
        String today = phone.waitForText("Statistiche oggi");
        // Both the today and the total screens start at Easy 1 plus Voda 2, giving 3.
        assertTrue(today, today.contains("Easy: \n1\n") && today.contains("Voda: \n2\n") && today.contains("Totale: \n3"));
        phone.fire("Totale");
        String total = phone.waitForText("Statistiche totali");
        assertTrue(total, total.contains("Easy: \n1\n") && total.contains("Voda: \n2\n") && total.contains("Totale assoluto: \n3"));

        phone.fire("Azzera");
        phone.waitForText("Sei sicuro di voler azzerare le statistiche totali?");
        // Indietro on the confirmation must leave the counters as they are; only the Ok further
        // down resets them.
        phone.fire("Indietro");
        phone.waitForText("Statistiche totali");
        phone.fire("Azzera");
        phone.waitForText("Sei sicuro");
        phone.fire("Ok");
        total = phone.waitForText("Statistiche totali");
        // After the totals are reset, the per-account lines read 0 while "Totale assoluto" still
        // shows 3.
        assertTrue(total, total.contains("Easy: \n0\n") && total.contains("Totale assoluto: \n3"));
        phone.fire("Oggi");
        phone.waitForText("Statistiche oggi");
        phone.fire("Azzera");
        phone.waitForText("di oggi?");
        phone.fire("Ok");
        today = phone.waitForText("Statistiche oggi");
        // Resetting today's statistics brings both today's account counts and today's total to 0.
        assertTrue(today, today.contains("Voda: \n0\n") && today.contains("Totale: \n0"));
    }
}
