/*
 * A contact list screen, built on ContactList, that reports the chosen contact id to a
 * ContactListener and then returns to that listener's screen. The listener must also be a
 * Displayable, because every path casts it to one and shows it.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

import ralbezo.Ralbezo;

public final class AddressBookList extends ContactList implements CommandListener {
    
    private final Command       okCommand           = new Command("Ok",              Command.OK, 1);
    private final Command       backCommand         = new Command("Indietro",        Command.BACK, 2); 
    
    /**
     * Receives the selection and also serves as the screen to return to.
     */
    private ContactListener   listener;    
    
    public AddressBookList(Ralbezo parent, ContactListener listener) throws RalbezoException {
        
        super(parent);
        
        this.listener = listener;
        
        // carica i contatti in memoria
        loadContacts(0);

        // aggiungi i comandi
        addCommand(okCommand);
        addCommand(backCommand);
        
    }

    /**
     * The superclass returns true when no contacts were loaded. The hint ticker is shown only in
     * that case and is cleared otherwise, so reloading after contacts appear removes it.
     */
    public final synchronized  boolean loadContacts(int contactId) throws RalbezoException {
        
        boolean emptyList;
        
        if (!(emptyList=super.loadContacts(contactId))) {
            setTicker(null);
        }
        else {            
            setTicker(new Ticker("Non sono presenti contatti nella rubrica di Ralbezo, per crearli torna al menù principale"));
        }
        
        return emptyList;
        
    }    

    public final synchronized void commandAction(Command command, Displayable screen) {
        
        // The cast happens outside the try, so a listener that is not a Displayable throws from
        // commandAction itself.
        Displayable destScreen=(Displayable)listener;
        
        if (screen==this) {
            try {
                if (command==List.SELECT_COMMAND || command==okCommand) {
                    // torna alla schermata di destinazione con il contatto selezionato
                    int id;

                    // An id of -1 means nothing is selected. The listener is then not called, but
                    // the screen still returns.
                    if ((id=getSelectedContactId())!=-1) {
                        // seleziona il contatto attivo nella destinazione
                        listener.onContactSelected(id);
                    }

                    ralbezo.showScreen(destScreen);
                }
                else if (command==backCommand) {
                    // torna alla schermata di destinazione
                    ralbezo.showScreen(destScreen);
                }
            }
            catch (Throwable e) {
                // Any failure, including one from the listener callback, shows an error and then
                // returns to the destination screen. That screen is also used as the listener,
                // which ContactListener allows.
                ralbezo.showAlert("Errore",
                                 "Errore durante l'elaborazione dei dati della rubrica",
                                 AlertType.ERROR,
                                 destScreen);
            }
        }
        else {
            // comando da un'altra schermata
            ralbezo.showScreen(destScreen);
        }
        
    }

}
