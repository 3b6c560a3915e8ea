/*
 * A form for a captcha challenge: it decodes an image from raw bytes and collects the code the
 * user types. The commands are public and static, so a listener elsewhere can recognise them by
 * reference, and it reads the answer with getCode.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class CaptchaForm extends Form {

    /*
     * Oggetti grafici
     */
    private TextField           codeField;

    public static final Command sendCommand         = new Command("Invia",   Command.OK, 1);
    public static final Command reloadCommand       = new Command("Ricarica",   Command.SCREEN, 2);
    public static final Command backCommand    = new Command("Indietro",    Command.BACK, 3);    

    public CaptchaForm(byte[] img, int digits, boolean caseSensitive) throws RalbezoException {
        /*
         * CONSTRUCTOR
         *************
         */
        super("Immagine");

        /**
         * Costruisci la schermata
         */

        // text fields
        append(codeField=new TextField("Codice",null,digits+1,TextField.ANY));

        // image
        Image captcha=null;

        try {
            // createImage throws IllegalArgumentException for data it cannot decode. That failure
            // is rethrown as a RalbezoException with no message.
            captcha=Image.createImage(img,0,img.length);
        } catch (IllegalArgumentException e) {
            throw new RalbezoException();
        }

        append(captcha);        

        // Case-sensitive codes get a warning label. Otherwise the form shows a plain instruction.
        if (caseSensitive) {
            append(new StringItem("Attenzione, digita correttamente le lettere maiuscole e le lettere minuscole.",null));
        }
        else {
            append(new StringItem(null,"Per inviare l'SMS inserisci il codice presente nell'immagine."));
        }

        addCommand(sendCommand);        
        addCommand(reloadCommand);
        addCommand(backCommand);

    }

    /**
     * Returns the text exactly as typed, without trimming or changing case.
     */
    public final String getCode() {
        return codeField.getString();
    }

}
