/*
 * Builds a fixed information screen from label and value text items, with spacer items between
 * groups, and attaches an OK and a back command. Whichever command fires, commandAction returns to
 * the main menu held by the shared application object.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import ralbezo.Ralbezo;

/**
 * Classe utilizzata per mostrare le informazioni legate al software
 */
public final class AboutForm extends Form implements CommandListener {
    private final Command okCommand = new Command("Ok", Command.OK, 1);
    private final Command backCommand = new Command("Indietro", Command.BACK, 2);
    private Ralbezo ralbezo;

    public AboutForm(Ralbezo ralbezo) {
        super("Informazioni");

        this.ralbezo = ralbezo;
        final String ls = Utils.lineSeparator();
        append(new StringItem("Ralbezo", null));
        // Each item made of a space and the line separator acts as a spacer, so the next item
        // starts on a fresh line.
        append(new StringItem(null, " " + ls));
        append(new StringItem("Versione: ", "2.10"));
        append(new StringItem(null, " " + ls));
        append(new StringItem(null, " " + ls));
        append(new StringItem("Sito: ", "http://www.sms-app.example"));
        append(new StringItem("Forum: ", "http://forum.sms-app.example"));
        append(new StringItem(null, " " + ls));
        append(new StringItem(null, " " + ls));
        append(new StringItem("Autore:", null));
        append(new StringItem(null, " " + ls));
        append(new StringItem(null, "Mario Rossi"));
        append(new StringItem(null, " " + ls));
        append(new StringItem(null, "<autore@sms-app.example>"));
        append(new StringItem(null, " " + ls));
        append(new StringItem(null, " " + ls));
        addCommand(okCommand);
        addCommand(backCommand);
    }


    /**
     * Both commands lead to the same screen, so neither the command nor the displayable argument
     * is examined.
     */
    public final synchronized void commandAction(Command command, Displayable displayable) {
        ralbezo.showScreen(ralbezo.mainMenu);
    }
}
