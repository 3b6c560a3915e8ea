/*
 * Read-only view of one sent message: the date and time, an optional account name, the recipient
 * and the text, each written as a label item followed by a value item. The forward, resend and
 * delete commands are public static, so a listener can compare a fired command against them by
 * identity. The form sets no listener of its own.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Classe utilizzata per mostrare il messaggio inviato corrente
 */
public final class MessageSentForm extends Form {
    public static final Command forwardCommand = new Command("Inoltra", Command.OK, 1);
    public static final Command resendCommand = new Command("Reinvia", Command.SCREEN, 2);
    public static final Command deleteCommand = new Command("Cancella", Command.SCREEN, 3);
    private final Command backCommand = new Command("Indietro", Command.BACK, 4);

    /**
     * Pads values below 10 with a leading zero: 7 gives "07", and 12 stays "12".
     */
    private static String formatTwoDigits(int i) {
        return (i > 9) ? String.valueOf(i) : new StringBuffer().append("0").append(String.valueOf(i)).toString();
    }

    public MessageSentForm(SmsRecord sms, String accountName, String contactName) {
        super("Messaggio inviato");

        final String ls = Utils.lineSeparator();
        final Calendar cal = Calendar.getInstance();
        // The record id is read as milliseconds since the epoch and shown in the device's default
        // time zone.
        cal.setTime(new Date(sms.id));
        addItem("Data: ", null);
        // The layout is dd/MM/yyyy, two spaces, then HH:mm:ss. Calendar months start at 0, hence
        // the +1.
        final String d = new StringBuffer().append(formatTwoDigits(cal.get(Calendar.DAY_OF_MONTH))).append("/").append(formatTwoDigits(cal.get(Calendar.MONTH) + 1)).append("/").append(cal.get(Calendar.YEAR)).append("  ").append(formatTwoDigits(cal.get(Calendar.HOUR_OF_DAY))).append(":").append(formatTwoDigits(cal.get(Calendar.MINUTE))).append(":").append(formatTwoDigits(cal.get(Calendar.SECOND))).toString();
        addItem(null, d);
        addItem(null, " " + ls);
        // The account line appears only when an account name is given.
        if (accountName != null) {
            addItem("Account: ", null);
            addItem(null, accountName);
            addItem(null, " " + ls);
        }
        addItem("Destinatario: ", null);
        // When a contact name is given, it is shown instead of the stored recipient.
        if (contactName != null) {
            addItem(null, contactName);
        } else {
            addItem(null, sms.recipient);
        }
        addItem(null, " " + ls);
        addItem("Testo: ", null);
        addItem(null, sms.text);

        addCommand(forwardCommand);
        addCommand(resendCommand);
        addCommand(deleteCommand);
        addCommand(backCommand);
    }

    private void addItem(String label, String value) {
        append(new StringItem(label, value));
    }
}
