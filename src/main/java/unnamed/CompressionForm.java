/*
 * Lets the user choose a compression level from 0 to 5 on a gauge and previews the original text
 * rewritten at that level, with its length against a maximum. Each gauge change reruns compress
 * from the untouched original, so the levels stack: level n applies every stage up to n, and
 * moving the gauge back down restores a longer text. The latest result is kept in compressed. Ok
 * hands it to the MessageBox through setText, Back leaves the MessageBox unchanged, and both then
 * return to that MessageBox screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

import ralbezo.Ralbezo;

/** Schermata per impostare il fattore di compressione del testo del MessageBox.
* Contiene:
*  - un Gauge (barra progressiva) per impostare il fattore di compressione del testo, richiama la funzione compress
*  - una StringItem con il testo compresso
*  - un Command per uscita con invio del testo compresso
*  - un Command per uscita senza salvataggio del testo compresso
*
* Il testo compresso viene impostato nel listener: MessageBox
*/

public final class CompressionForm extends Form
                            implements CommandListener, ItemStateListener {
    /**
     * Priority 1 against 2 orders the two commands when the device lays them out; both are handled
     * in commandAction.
     */
    private final Command okCommand = new Command("Ok", Command.OK, 1);
    private final Command backCommand = new Command("Indietro", Command.BACK, 2);

    private Ralbezo app;
    private MessageBox listener; // finestra di scrittura messaggio, che contiene il testo originale
    private Gauge levelGauge;
    private StringItem lengthItem;
    private String original = null;
    /**
     * original is not changed after construction and is the input of every compress call, while
     * compressed holds the result for the last gauge value and is what Ok sends.
     */
    private String compressed = null;
    /**
     * Only shown in the length label; nothing in this form shortens or rejects text longer than
     * this value.
     */
    private int maxLength;

    public CompressionForm(Ralbezo app, String originalText, int maxLength, MessageBox listener) {
        super("Compressione");
        this.app = app;
        this.listener = listener;
        this.maxLength = maxLength;
        this.original = originalText;
        this.compressed = originalText; // inizialmente il testo compresso coincide con l'originale

        // Crea Gauge
        levelGauge = new Gauge("Livello compressione", true, 5, 0);
        // Aggiunge il Gauge alla form
        append(levelGauge);

        // Crea una StringItem dove inserire il testo compresso
        lengthItem = new StringItem("Lunghezza (" + this.original.length() + "/" + maxLength + "):", this.original);
        // Aggiunge la StrinItem alla form
        append(lengthItem);

        // Commands and the item listener are bound to this form itself, so commandAction and
        // itemStateChanged receive its events.
        addCommand(okCommand);
        addCommand(backCommand);

        // Gauge moves reach itemStateChanged through this registration; without it the preview
        // would stay at the original text.
        setItemStateListener(this);
    }


    /** Agisce da listener per il Gauge, scorrendo il valore di compressione si comprime il testo */
    public final void itemStateChanged(Item item) {
        // The identity check keeps any other item from triggering recompression.
        if (item == levelGauge) {
            // Il compresso è il parametro di output di compress del testo originale con livello di compressione pari al gauge
            compressed = compress(original, levelGauge.getValue());
            // Label and text are refreshed together; a 30-character result with maxLength 160
            // shows "Lunghezza (30/160):".
            lengthItem.setLabel("Lunghezza (" + compressed.length() + "/" + maxLength + "):");
            lengthItem.setText(compressed);
        }
    }


    /** 
    * Esegue la compressione del testo del messaggio con un livello parametrico
    * @param text testo da comprimere (non usato: si comprime sempre il testo originale)
    * @param level livello di compressione: 0..5
    * @return testo compresso
    */
    private String compress(String text, int level) {
        // Because each call starts again from the original, the result depends only on level and
        // not on levels chosen before.
        String s = original;

        // Each block below is guarded by level > k, so level 0 returns the original unchanged and
        // level 5 runs all five stages in order.
        if (level > 0) {
            // Sostituisce parole e numeri scritti per esteso con forme abbreviate e toglie gli spazi superflui attorno alla punteggiatura
        
            s = Utils.replaceAll(s, "piu'", "+", false);
            s = Utils.replaceAll(s, "meno", "-", false);
            s = Utils.replaceAll(s, "per", "X", false);		
            s = Utils.replaceAll(s, "uno", "1", false);		
            // The patterns for una and un include the trailing space, so that space is replaced
            // along with the word.
            s = Utils.replaceAll(s, "una ", "1", false);	
            s = Utils.replaceAll(s, "un ", "1", false);		
            s = Utils.replaceAll(s, "sei", "6", false);

            // The space and punctuation rules run after the word substitutions, so they also act
            // on the + and - symbols those substitutions just produced.
            s = Utils.replaceAll(s, "  ", " ", true);
            // The four-dot rule must run before the three-dot one: reversed, "...." would first
            // become "..." by the three-dot rule and then no longer match four dots, leaving three
            // instead of two.
            s = Utils.replaceAll(s, "....", "..", true);
            s = Utils.replaceAll(s, "...", "..", true);
            s = Utils.replaceAll(s, ", ", ",", true);
            s = Utils.replaceAll(s, ". ", ".", true);
            s = Utils.replaceAll(s, "; ", ";", true);
            s = Utils.replaceAll(s, ": ", ":", true);
            s = Utils.replaceAll(s, "! ", "!", true);
            s = Utils.replaceAll(s, " !", "!", true);
            s = Utils.replaceAll(s, " ?", "?", true);
            s = Utils.replaceAll(s, "? ", "?", true);
            s = Utils.replaceAll(s, "+ ", "+", true);
            s = Utils.replaceAll(s, " +", "+", true);
            s = Utils.replaceAll(s, "- ", "-", true);
            s = Utils.replaceAll(s, " -", "-", true);

            s = Utils.replaceAll(s, "due", "2", false);
            s = Utils.replaceAll(s, "tre", "3", false);
            s = Utils.replaceAll(s, "quattro", "4", false);
            s = Utils.replaceAll(s, "cinque", "5", false);
            s = Utils.replaceAll(s, "sette", "7", false);
            s = Utils.replaceAll(s, "otto", "8", false);
            s = Utils.replaceAll(s, "nove", "9", false);
            s = Utils.replaceAll(s, "dieci", "10", false);
            s = Utils.replaceAll(s, "venti", "20", false);
            s = Utils.replaceAll(s, "zero", "0", false);

        } // fine livello 1

        // Level 2 builds on level 1, and its space rules act on the X, 1 and 6 that the level-1
        // substitutions of per, uno, una, un and sei produce.
        if (level > 1) {
            // Elimina gli spazi attorno a X, 1 e 6
            s = Utils.replaceAll(s, "X ", "X", true);
            s = Utils.replaceAll(s, " X", "X", true);
            s = Utils.replaceAll(s, "1 ", "1", true);
            s = Utils.replaceAll(s, " 1", "1", true);
            s = Utils.replaceAll(s, "6 ", "6", true);
            s = Utils.replaceAll(s, " 6", "6", true);

            // Applica le formule di base
            s = Utils.replaceAll(s, "CCH", "KK", true);
            // The double-c rules come before the single CH, Ch and ch ones; reversed, "cch" would
            // first become "ck" and never reach "kk".
            s = Utils.replaceAll(s, "cch", "kk", false);
            s = Utils.replaceAll(s, "CH", "K", true);
            s = Utils.replaceAll(s, "Ch", "K", true);
            s = Utils.replaceAll(s, "ch", "k", false);
            s = Utils.replaceAll(s, "COMUNQUE", "CMQ", true);
            s = Utils.replaceAll(s, "Comunque", "Cmq", true);
            s = Utils.replaceAll(s, "comunque", "cmq", false);
            s = Utils.replaceAll(s, "non", "nn", true);
            s = Utils.replaceAll(s, "NON", "NN", true);
            s = Utils.replaceAll(s, "Non", "Nn", true);

            s = Utils.replaceAll(s, "dove", "dv", true);
            s = Utils.replaceAll(s, "DOVE", "DV", true);
            s = Utils.replaceAll(s, "Dove", "Dv", true);
            // The questo and questa rules precede quest, and quello and quella precede quel:
            // reversed, questo would become "qso" and quello "qlllo" instead of "qs" and "qllo".
            s = Utils.replaceAll(s, "questo", "qs", true);
            s = Utils.replaceAll(s, "QUESTO", "QS", true);
            s = Utils.replaceAll(s, "Questo", "Qs", true);
            s = Utils.replaceAll(s, "questa", "qs", true);
            s = Utils.replaceAll(s, "QUESTA", "QS", true);
            s = Utils.replaceAll(s, "Questa", "Qs", true);
            s = Utils.replaceAll(s, "quest", "qs", true);
            s = Utils.replaceAll(s, "QUEST", "QS", true);
            s = Utils.replaceAll(s, "Quest", "Qs", true);
            s = Utils.replaceAll(s, "quello", "qllo", true);
            s = Utils.replaceAll(s, "QUELLO", "QLLO", true);
            s = Utils.replaceAll(s, "Quello", "Qllo", true);
            s = Utils.replaceAll(s, "quella", "qlla", true);
            s = Utils.replaceAll(s, "QUELLA", "QLLA", true);
            s = Utils.replaceAll(s, "Quella", "Qlla", true);
            s = Utils.replaceAll(s, "quel", "qll", true);
            s = Utils.replaceAll(s, "QUEL", "QLL", true);
            s = Utils.replaceAll(s, "Quel", "Qll", true);
            s = Utils.replaceAll(s, "QUANDO", "QND", true);
            s = Utils.replaceAll(s, "Quando", "Qnd", true);
            s = Utils.replaceAll(s, "quando", "qnd", false);
            s = Utils.replaceAll(s, "QUANTO", "QNTO", true);
            s = Utils.replaceAll(s, "Quanto", "Qnto", true);
            s = Utils.replaceAll(s, "quanto", "qnto", true);

            s = Utils.replaceAll(s, "vedere", "ved", true);
            s = Utils.replaceAll(s, "fatto", "fat", true);
            s = Utils.replaceAll(s, "detto", "det", true);
            // The patterns qualc1 and ness1 contain the digit that the level-1 uno rule produces,
            // so they also match text already rewritten by that rule.
            s = Utils.replaceAll(s, "qualc1", "qlc1", true);
            s = Utils.replaceAll(s, "qualcosa", "qlcosa", true);

            s = Utils.replaceAll(s, "domani", "doma", true);
            s = Utils.replaceAll(s, "stasera", "stase", true);

            s = Utils.replaceAll(s, "lunedì", "lun", true);
            s = Utils.replaceAll(s, "martedì", "mart", true);
            s = Utils.replaceAll(s, "mercoledì", "merc", true);
            s = Utils.replaceAll(s, "giovedì", "giov", true);
            s = Utils.replaceAll(s, "venerdì", "ven", true);
            s = Utils.replaceAll(s, "sabato", "sab", true);
            s = Utils.replaceAll(s, "domenica", "dome", true);

            s = Utils.replaceAll(s, "mattina", "matt", true);
            s = Utils.replaceAll(s, "pomeriggio", "pome", true);

            s = Utils.replaceAll(s, "stiamo", "stiam", true);
            s = Utils.replaceAll(s, "siamo", "siam", true);
            s = Utils.replaceAll(s, "ness1", "nex1", true);
            s = Utils.replaceAll(s, "arrivare", "arr", true);
            s = Utils.replaceAll(s, "abbiamo", "abbiam", true);
            s = Utils.replaceAll(s, "quindi", "qndi", true);
            // The two-word phrases keep a single space in their replacement; from level 3 upward
            // that space is dropped by the capitalisation pass.
            s = Utils.replaceAll(s, "ci sentiamo", "c sent", true);
            s = Utils.replaceAll(s, "ci vediamo", "c ved", true);
            s = Utils.replaceAll(s, "dormire", "dorm", true);
            s = Utils.replaceAll(s, "dovrebbe", "dovreb", true);
            // qualke contains the k produced by the ch rule earlier in this block, so the order of
            // the two rules matters.
            s = Utils.replaceAll(s, "qualke", "qlke", true);

            s = Utils.replaceAll(s, "andare", "and", true);
            s = Utils.replaceAll(s, "mi dispiace", "m disp", true);
            s = Utils.replaceAll(s, "scusa", "scus", true);
            s = Utils.replaceAll(s, "posso", "poxo", true);
            s = Utils.replaceAll(s, "possiamo", "poxiam", true);

            s = Utils.replaceAll(s, "televisione", "TV", true);
            s = Utils.replaceAll(s, "telefono", "tel", true);
            s = Utils.replaceAll(s, "telefonare", "telef", true);
            // makkina carries the kk produced by the cch rule above, so this rule must follow that
            // one.
            s = Utils.replaceAll(s, "makkina", "makk", true);
            s = Utils.replaceAll(s, "studiare", "stud", true);

            s = Utils.replaceAll(s, "mio", "mi", true);
            s = Utils.replaceAll(s, "mia", "mi", true);
            s = Utils.replaceAll(s, "messaggio", "mex", true);
            s = Utils.replaceAll(s, "capito", "capit", true);
            s = Utils.replaceAll(s, "giocare", "gioc", true);
            s = Utils.replaceAll(s, "computer", "PC", true);

            s = Utils.replaceAll(s, "adesso", "adexo", true);
            s = Utils.replaceAll(s, "problema", "probl", true);

            s = Utils.replaceAll(s, "davvero", "davv", true);
            s = Utils.replaceAll(s, "praticamente", "praticam", true);
            s = Utils.replaceAll(s, "dopo", "dp", true);

        } // fine livello 2

        if (level > 2) {
            // ###################################
            // ## gestione maiuscole / minuscole #
            // ## prima lettera di ogni parola maiuscola, le altre minuscole; gli spazi vengono eliminati
            // ###################################
            String testoOutAux = "";
            // The flag starts true so that the first non-space character is upper-cased even when
            // the text does not begin with a space.
            boolean primalettera = true;
            for (int pos = 0; pos < s.length(); pos++) {
                char lettera = s.charAt(pos);
                // Spaces only set the flag and are never appended, so the loop turns "ciao a
                // tutti" into "CiaoATutti".
                if (lettera == ' ') {
                    primalettera = true;
                } else {
                    // Any non-space character counts as a word start, and toUpperCase leaves
                    // digits as they are, so "x 1caffè" becomes "X1caffè" with the c kept lower
                    // case.
                    if (primalettera == true) {
                        testoOutAux = testoOutAux + s.substring(pos, pos+1).toUpperCase();
                        primalettera = false;
                    } else {
                        testoOutAux = testoOutAux + s.substring(pos, pos+1).toLowerCase();
                    }
                }
            }
            s = testoOutAux;

        } // fine livello 3

        // Runs after the capitalisation pass, which is why each syllable and letter name also has
        // a separate capitalised rule for the start of a word.
        if (level > 3) {
            // ###########################
            // ## fonetizzazione #
            // ## sostituisce sillabe e nomi delle lettere con la sola lettera
            // ###########################

            s = Utils.replaceAll(s, "bi", "b", true);
            s = Utils.replaceAll(s, "Bi", "B", true);
            s = Utils.replaceAll(s, "ci", "c", true);
            s = Utils.replaceAll(s, "Ci", "C", true);
            s = Utils.replaceAll(s, "di", "d", true);
            s = Utils.replaceAll(s, "Di", "D", true);
            s = Utils.replaceAll(s, "gi", "g", true);
            s = Utils.replaceAll(s, "Gi", "G", true);
            s = Utils.replaceAll(s, "pi", "p", true);
            s = Utils.replaceAll(s, "Pi", "P", true);
            s = Utils.replaceAll(s, "qu", "q", true);
            s = Utils.replaceAll(s, "Qu", "Q", true);
            s = Utils.replaceAll(s, "ti", "t", true);
            s = Utils.replaceAll(s, "Ti", "T", true);
            s = Utils.replaceAll(s, "vi", "v", true);
            s = Utils.replaceAll(s, "Vi", "V", true);

            s = Utils.replaceAll(s, "effe", "f", true);
            s = Utils.replaceAll(s, "Effe", "F", true);
            s = Utils.replaceAll(s, "acca", "h", true);
            s = Utils.replaceAll(s, "Acca", "H", true);
            s = Utils.replaceAll(s, "elle", "l", true);
            s = Utils.replaceAll(s, "Elle", "L", true);
            s = Utils.replaceAll(s, "emme", "m", true);
            s = Utils.replaceAll(s, "Emme", "M", true);
            s = Utils.replaceAll(s, "enne", "n", true);
            s = Utils.replaceAll(s, "Enne", "N", true);
            s = Utils.replaceAll(s, "erre", "r", true);
            s = Utils.replaceAll(s, "Erre", "R", true);
            s = Utils.replaceAll(s, "esse", "s", true);
            s = Utils.replaceAll(s, "Esse", "S", true);
            s = Utils.replaceAll(s, "zeta", "z", true);
            s = Utils.replaceAll(s, "Zeta", "Z", true);

        } // fine livello 4

        // Only lowercase vowel patterns are listed, and by this point level 3 has upper-cased the
        // first letter of each word.
        if (level > 4) {

            s = Utils.replaceAll(s, "a", "", true);
            s = Utils.replaceAll(s, "e", "", true);
            s = Utils.replaceAll(s, "i", "", true);
            s = Utils.replaceAll(s, "o", "", true);
            s = Utils.replaceAll(s, "u", "", true);
        }

        return s;
    }


    /** Gestisce le voci di menu */
    public final synchronized void commandAction(Command c, Displayable d) {

        // Computed before the command check, because Ok, Back and events from any other
        // displayable all end on this screen; the cast requires the listener to be a Displayable
        // at run time.
        Displayable backScreen = (Displayable) listener;

        if (d == this) {
            // Ok is the only path that changes the MessageBox text, and compressed still equals
            // the original if the gauge was never moved.
            if (c == okCommand) {
                // Carica nella casella di testo il testo compresso
                listener.setText(compressed);

            } else if (c == backCommand) {
                // torna alla schermata di scrittura senza modificare il testo
            } else {
                // An unrecognised command on this form returns early and leaves this form on
                // screen.
                return;
            }

        }

        // Shared exit for Ok, Back and events from other screens.
        app.showScreen(backScreen);

    }

}
