/*
 * Abstract form with a fixed new-message title that keeps the app reference and requires
 * subclasses to supply their message box.
 */
package unnamed;

import javax.microedition.lcdui.Form;

import ralbezo.Ralbezo;

public abstract class MessageFormBase extends Form implements ItemProvider {
    public Ralbezo parent;
    
    public MessageFormBase(Ralbezo app) {
        super("Nuovo messaggio");
        this.parent = app;
    }

    public abstract MessageBox getMessageBox(); //implemented by subclasses
}
