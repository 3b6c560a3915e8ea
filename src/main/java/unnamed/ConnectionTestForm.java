/*
 * Runs a two-stage connection check and writes its progress and outcome into the form as text
 * items. run first sends the status URL through HttpSender and compares the reply with an expected
 * string. Only if that matches does it repeat the request through ServerRequest, the socket path.
 * Both senders receive this form as their Navigator and call showStep to append step labels and OK
 * or KO marks as they go. run does network I/O and implements Runnable, so it can be started on a
 * thread apart from the event thread.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import ralbezo.Ralbezo;

/**
 * Classe utilizzata per eseguire un test sui parametri di connessione
 */
public final class ConnectionTestForm extends Form implements Runnable, CommandListener, Navigator {
    private final Command okCommand = new Command("Ok", Command.OK, 1);
    private final Command backCommand = new Command("Indietro", Command.BACK, 2);
    private Ralbezo ralbezo;

    public ConnectionTestForm(Ralbezo ralbezo) {
        super("Test connesione");

        this.ralbezo = ralbezo;
        addCommand(okCommand);
        addCommand(backCommand);
    }


    public final void run() {
        String url;
        HttpSender sender;
        ServerRequest request;
        String result;

        boolean httpTestOK = false;
        url = Utils.buildStatusUrl(ralbezo);
        // Each test counts as passed only when the server reply equals this exact string.
        final String expected = "22_";
        // Test connessione http
        addItem("Test connessione HTTP", null);

        try {
            // Passing this form as the Navigator lets the sender report its progress through
            // showStep.
            sender = new HttpSender(ralbezo, this);
            result = sender.send(url);
            addItem("Esito: ", null);
            // Any other reply is reported as an unexpected server answer, not as wrong phone
            // settings.
            if (result.equals(expected)) {
                addItem(null, "I parametri di connessione del cellulare sono corretti");
                httpTestOK = true;
            } else {
                addItem(null, "E' stata letta una risposta imprevista del server");
            }
        } catch (RalbezoException e) {
            addItem("Esito: ", null);
            // Code 1 means network permission was refused, 2 a failure while connecting, and 3 a
            // failure while receiving. Any other code leaves only the "Esito" label with no
            // message after it.
            switch (e.code) {
                case 1:
                    addItem(null, "Per eseguire il test devi autorizzare Ralbezo ad inviare i dati sulla rete.");
                    break;
                case 2:
                    addItem(null, "Si sono verificati dei problemi durante la connessione al server, i tuoi parametri non sono corretti.");
                    break;
                case 3:
                    addItem(null, "Si sono verificati dei problemi durante la ricezione di dati dal server, i tuoi parametri non sono corretti.");
                    break;
            }
        }


        // The socket test runs only after the HTTP test got the expected reply, so a socket result
        // is shown only for a phone whose HTTP settings already work.
        if (httpTestOK) {
            addItem(null, " " + Utils.lineSeparator());
            addItem("Test connessione Socket", null);
            // Test connessione socket
            try {
                request = new ServerRequest(ralbezo, this);
                result = request.sendRequest(url);
                addItem("Esito: ", null);
                if (result.equals(expected)) {
                    addItem(null, "Con questo cellulare puoi utilizzare anche la connessione di tipo \"Socket\"");
                } else {
                    addItem(null, "E' stata letta una risposta imprevista del server");
                }
            } catch (RalbezoException e) {
                // Here no "Esito" label is appended before the message, and a code other than 1, 2
                // or 3 adds nothing.
                switch (e.code) {
                    case 1:
                        addItem(null, "Per eseguire il test devi autorizzare Ralbezo ad inviare i dati sulla rete.");
                        break;
                    case 2:
                        addItem(null, "Con questo cellulare non puoi utilizzare la connessione di tipo \"Socket\" oppure in questo momento il server per la connessione \"Socket\" non è attivo.");
                        break;
                    case 3:
                        addItem(null, "Con questo cellulare non puoi utilizzare la connessione di tipo \"Socket\".");
                        break;
                }
            }
        }
    }

    /**
     * Statuses 1, 4 and 7 open the permission, connection and data-send lines. The status that
     * follows ends the line with OK or KO plus a line break: 2 or 3 after 1, 5 or 6 after 4, and 9
     * or 8 after 7. Any other value appends nothing.
     */
    public final void showStep(int status) {
        final String eot = Utils.lineSeparator();
        switch (status) {
            case 1:
                addItem("Autorizzazioni: ", null);
                break;
            case 2:
                addItem(null, "OK" + eot);
                break;
            case 3:
                addItem(null, "KO" + eot);
                break;
            case 4:
                addItem("Connessione: ", null);
                break;
            case 5:
                addItem(null, "OK" + eot);
                break;
            case 6:
                addItem(null, "KO" + eot);
                break;
            case 7:
                addItem("Invio dati: ", null);
                break;
            case 8:
                addItem(null, "KO" + eot);
                break;
            case 9:
                addItem(null, "OK" + eot);
                break;
        }
    }

    private void addItem(String label, String value) {
        append(new StringItem(label, value));
    }

    /**
     * Every command returns to the setup screen of the main menu.
     */
    public final synchronized void commandAction(Command command, Displayable displayable) {
        ralbezo.showScreen(ralbezo.mainMenu.setupScreen);
    }
}
