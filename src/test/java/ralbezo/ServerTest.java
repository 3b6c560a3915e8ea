/*
 * Checks the features that talk to the server. Each test starts a StandIn process, drives the app
 * through Phone, and reads the screen, the StandIn outbox file or its log. Most tests use the
 * default StandIn. One turns the socket side off, and one serves a catalogue built with
 * StandIn.data; StandIn.start reuses the running process only when the options match. The ready
 * helper stores its phone in a field, so tests that chain off ready() go on using phone directly.
 */
package ralbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import unnamed.CaptchaForm;

/** The features that talk to the Textora server, against the stand-in. */
public class ServerTest {

    /**
     * Set by ready() and read by the tests that chain off it; tests that call Phone.start
     * themselves use a local variable instead.
     */
    private Phone phone;

    private Phone ready() throws Exception {
        phone = Phone.start();
        phone.login("mario", "segreta");
        phone.addAccount("Ralbezo Easy", "Easy", null, null);
        return phone;
    }

    @Test
    public void connectionTestPassesOverBothWays() throws Exception {
        StandIn.start();
        Phone phone = Phone.start();
        phone.login("mario", "segreta");
        phone.setup("Test connessione");
        // The test waits first for the socket heading and then for the line saying the socket kind
        // works too, so the two ways are checked in turn.
        String screen = phone.waitForText("Test connessione Socket");
        screen = phone.waitForText("anche la connessione di tipo \"Socket\"");
        assertTrue(screen, screen.contains("I parametri di connessione del cellulare sono corretti"));
    }

    @Test
    public void sendOverHttpIsDelivered() throws Exception {
        StandIn standIn = StandIn.start();
        ready().send("3471234567", "Ciao via http");
        String screen = phone.waitForText("Messaggio spedito correttamente.");
        assertTrue(screen, screen.contains("SMS rimanenti: "));
        // An outbox line is time;user;service;number;text, so this fragment shows that user mario
        // sent this text to this number on service id 1.
        assertTrue(standIn.outbox().contains(";mario;1;3471234567;Ciao via http"));
    }

    @Test
    public void sendOverSocketIsDelivered() throws Exception {
        StandIn standIn = StandIn.start();
        // With "Tipo connessione" set to choice 1, the check below shows the send went through
        // without the message about falling back to HTTP.
        ready().option("Tipo connessione", 1);
        phone.send("+393471234567", "Ciao via socket");
        String screen = phone.waitForText("Messaggio spedito correttamente.");
        assertFalse(screen, screen.contains("Utilizzo la connessione HTTP"));
        assertTrue(standIn.outbox().contains(";+393471234567;Ciao via socket"));
    }

    @Test
    public void socketFallsBackToHttpWhenClosed() throws Exception {
        // start with socket false passes --socket 0, so no socket port listens and the app is
        // expected to report that it uses HTTP.
        StandIn standIn = StandIn.start("stubs", false);
        ready().option("Tipo connessione", 1);
        phone.send("3471234567", "Ciao di riserva");
        String screen = phone.waitForText("Messaggio spedito correttamente.");
        assertTrue(screen, screen.contains("Utilizzo la connessione HTTP"));
        assertTrue(standIn.outbox().contains("Ciao di riserva"));
    }

    @Test
    public void wrongLoginIsReported() throws Exception {
        StandIn.start();
        // Logs in again with a wrong password after ready(), so the next send must show the
        // wrong-credentials message.
        ready().login("mario", "sbagliata");
        phone.send("3471234567", "Ciao");
        phone.waitForText("Lo username o la password che hai inserito in: \"Setup -> Login su Textora\" sono sbagliati");
    }

    @Test
    public void captchaWrongCodeThenReloadThenRightCode() throws Exception {
        StandIn standIn = StandIn.start();
        Phone phone = Phone.start();
        phone.login("mario", "segreta");
        phone.addAccount("Alice - ADSL", "Alice", "utente", "chiave");

        phone.send("3471234567", "Ciao col codice");
        phone.waitFor(CaptchaForm.class);
        // Read from the StandIn log, where each captcha line ends with the code that was drawn.
        String code = standIn.captchaCode();
        // Changes only the first character so the guess surely differs. A code starting with 1
        // gets 2 in front instead, and any other code gets 1; for example 40213 becomes 10213.
        String wrong = code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1);
        phone.type("Codice", wrong);
        phone.fire("Invia");
        phone.waitForText("I caratteri inseriti non corrispondono all'immagine");
        // After the wrong code the test goes back to the menu, so the second send starts a new
        // captcha.
        phone.fire("Menu");
        phone.waitFor(d -> d == phone.app.mainMenu);

        phone.send("3471234567", "Ciao col codice");
        CaptchaForm first = phone.waitFor(CaptchaForm.class);
        phone.fire("Ricarica");
        // Ricarica must show a new CaptchaForm object rather than the same one. The newest log
        // code is read only after this wait, because the reload draws a fresh code.
        phone.waitFor(d -> d instanceof CaptchaForm && d != first);
        String fresh = standIn.captchaCode();
        phone.type("Codice", fresh);
        phone.fire("Invia");
        phone.waitForText("Messaggio spedito correttamente.");
        // Service id 3 in the outbox line is the one expected for the Alice account.
        assertTrue(standIn.outbox().contains(";mario;3;3471234567;Ciao col codice"));
    }

    @Test
    public void serviceUpdateAddsNewAndDropsGoneServicesWithTheirAccounts() throws Exception {
        StandIn.start();
        Phone phone = Phone.start();
        phone.login("mario", "segreta");
        phone.addAccount("Tin.it", "Tin", "utente", "chiave");
        phone.addAccount("Ralbezo Easy", "Easy", null, null);
        // The update reports one service added. The Tin account is expected to disappear along
        // with its service, leaving only Easy, and the catalogue should then hold eight services,
        // with id 2 named "SMS Mondo".
        update(phone, "Numero di servizi aggiunti: 1");
        assertEquals("SMS Mondo", phone.app.serviceStore.getProvider(2).name);
        assertEquals(8, phone.app.serviceStore.getProviderIds().length);
        int[] accounts = phone.app.accountStore.getAllIds();
        assertEquals(1, accounts.length);
        assertEquals("Easy", phone.app.accountStore.getAccount(accounts[0]).name);
    }

    @Test
    public void serviceListDropsShortOrBrokenRecordsAndUpdatesKnownOnes() throws Exception {
        // Of the four rows, the one with only eleven fields and the one with "tanti" as its length
        // are expected to be dropped. Row 1 updates a known service and row 12 is the one added.
        StandIn.start(StandIn.data(
                "1;1;Easy Nuovo;1;170;5;1;0;;0;0;0;0",
                "9;9;Corto;1;160;5;1;0;;0;0",
                "11;9;Rotto;1;tanti;5;1;0;;0;0;0;0",
                "12;9;Nuovo;0;100;4;0;0;Solo di prova;70;60;1;0"), true);
        Phone phone = Phone.start();
        update(phone, "Numero di servizi aggiunti: 1");
        int[] ids = phone.app.serviceStore.getProviderIds();
        // Only two services are expected afterwards, those of rows 1 and 12.
        assertEquals(2, ids.length);
        assertEquals("Easy Nuovo", phone.app.serviceStore.getProvider(1).name);
        assertEquals(170, phone.app.serviceStore.getProvider(1).maxLength);
        // Row 12 read field by field: 0 at index 3 gives italianOnly false, and 4 at index 5 is
        // the captcha length. 0 at index 6 means no signature, and index 8 is the description. 70
        // and 60 are firstPartLength and partLength, and 1 at index 11 makes the captcha
        // case-sensitive.
        unnamed.AccountRecord added = phone.app.serviceStore.getProvider(12);
        assertEquals("Nuovo", added.name);
        assertFalse(added.italianOnly);
        assertEquals(4, added.captchaLength);
        assertFalse(added.usesSignature);
        assertEquals("Solo di prova", added.description);
        assertEquals(70, added.firstPartLength);
        assertEquals(60, added.partLength);
        assertTrue(added.captchaCaseSensitive);
    }

    /**
     * Opens the update screen from Setup and waits for its title, then runs Aggiorna. It checks
     * that the result screen contains the expected count line.
     */
    private static void update(Phone phone, String expected) throws Exception {
        phone.setup("Aggiorna servizi");
        phone.waitFor(d -> "Aggiornamento Servizi".equals(d.getTitle()));
        phone.fire("Aggiorna");
        String screen = phone.waitForText("L'aggiornamento dei servizi");
        assertTrue(screen, screen.contains(expected));
    }
}
