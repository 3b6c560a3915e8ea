/*
 * Shows the stored contacts as a list and hands the chosen contact id to the listener given at
 * construction, then returns to that listener as a screen. The listener must also be a
 * Displayable, since commandAction casts it to one. loadModels refills the list and shows a ticker
 * when the list is empty.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

import ralbezo.Ralbezo;

public final class ContactsScreen extends ModelList implements CommandListener {

    private final Command okCommand = new Command("Ok", Command.OK, 1);
    private final Command backCommand = new Command("Indietro", Command.BACK, 2);

    private ContactListener contactPicker; //the screen to return to

    public ContactsScreen(Ralbezo app,ContactListener parent) throws RalbezoException {
        super(app);
        
        contactPicker = parent;

        //fill the list
        loadModels(0);

        addCommand(okCommand);
        addCommand(backCommand);
    }
    
    /**
     * Returns the superclass count; clearing the ticker after a non-empty load removes an earlier
     * empty-list notice.
     */
    public synchronized final int loadModels(int mode) throws RalbezoException {
        int size = super.loadModels(mode);
        
        if(size>0) {
            setTicker(null); //reset ticker
        } else {
            setTicker(new Ticker("Non sono presenti contatti nella rubrica di Ralbezo, per crearli torna al menù principale"));
        }
        
        return size;
    }
    
    public synchronized final void commandAction(Command c,Displayable d) {
        //return to the previous screen
        final Displayable returnTo = (Displayable)contactPicker;

        if(d==this) {
            try {
                if(c == List.SELECT_COMMAND || c == okCommand) {
                    int value = getSelectedModelId();
                    
                    // -1 means nothing is selected, so the listener is not notified but the screen
                    // still returns.
                    if(value!=-1) {
                        contactPicker.onContactSelected(value); //listener on receiving end
                    }
                
                    ralbezo.showScreen(returnTo);
                } else if(c == backCommand) {
                    ralbezo.showScreen(returnTo);
                }
            } catch(Throwable e) {
                ralbezo.showAlert("Errore", "Errore durante l'elaborazione dei dati della rubrica", AlertType.ERROR, returnTo);
            }
        } else { //events from any other screen: go back
            ralbezo.showScreen(returnTo);
        }
    }
}
