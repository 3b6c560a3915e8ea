/*
 * Builds the main menu, whose optional entries depend on three settings flags, and routes each
 * selection to its screen. Entries are appended in a fixed order with disabled ones skipped, and
 * selectedMenuIndex turns the visible position back into a fixed option number from 0 to 6 that
 * commandAction switches on. Options 0 and 1 both end in credential and account checks before the
 * compose form opens; option 1 first fills the last-message fields from settings. refresh must run
 * after those settings change, so that the cached flags, the list and the index mapping stay in
 * step.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import ralbezo.Ralbezo;

public final class MainMenu extends List implements CommandListener {

    private final Command okCommand = new Command("Ok", Command.OK, 1);
    private final Command exitCommand = new Command("Esci", Command.EXIT, 2);
    
    private Ralbezo app;
    /**
     * These three flags are read once per build; selectedMenuIndex relies on them matching the
     * entries currently in the list.
     */
    private boolean hasLastMessage;
    private boolean hasSentMessages;
    private boolean hasAddressBook;
    
    //screens
    public MessageFormBase newMessageScreen;
    private SentMessages sentMessagesScreen;
    public ContactListScreen addressBookScreen;
    public SetupMenu setupScreen;
    private AboutForm infoScreen;
    
    public String lastNumber = null;
    public String lastText = null;
    public int lastAccountId = 0;
    public String recipientLabel = null;
    
    /**
     * Deletes index 0 once per element, since each delete shifts the remaining entries up.
     */
    private void clearItems() {
        int elementCount = size();
        
        for(int i=0;i<elementCount;i++) {
            delete(0);
        }
    }
    
    private void loadFlags() {
        this.hasLastMessage = app.settingsStore.isLastMessageInMenu();
        this.hasAddressBook = app.settingsStore.isAddressBookEnabled();
        this.hasSentMessages = app.settingsStore.isSentSavingEnabled();    
    }
    
    private void buildMenu() {
        //recreate option list
        try {
            //the order of the entries matters: selectedMenuIndex() maps the
            //selected position back to an option
            
            append("Nuovo messaggio", Image.createImage("/1.png"));
            
            if(this.hasLastMessage) {
                append("Ultimo messaggio", Image.createImage("/2.png"));
            }
            
            if(this.hasSentMessages) {
                append("Messaggi inviati", Image.createImage("/3.png"));
            }
            
            append("Statistiche", Image.createImage("/4.png"));

            if(this.hasAddressBook) {
                append("Rubrica Ralbezo", Image.createImage("/5.png"));
            }
            
            append("Setup", Image.createImage("/6.png"));
            append("Info", Image.createImage("/7.png"));
        } catch(IOException e) {
            // An image may fail after some entries were already appended, so the list is emptied
            // before the text-only rebuild to avoid duplicates.
            clearItems();
            
            append("Nuovo messaggio", null);

            if(this.hasLastMessage) {
                append("Ultimo messaggio", null);
            }
            
            if(this.hasSentMessages) {
                append("Messaggi inviati", null);
            }
            
            append("Statistiche", null);

            if(this.hasAddressBook) {
                append("Rubrica Ralbezo", null);
            }
            
            append("Setup", null);
            append("Info", null);
        }
    }
    
    private void resetScreens() {
        this.newMessageScreen = null;
        this.sentMessagesScreen = null;
        this.addressBookScreen = null;
        this.setupScreen = null;
        this.infoScreen = null;
    }

    /**
     * The list is implicit, so selecting an entry fires SELECT_COMMAND, which commandAction
     * handles like Ok.
     */
    public MainMenu(Ralbezo app) {
        super("Ralbezo2", List.IMPLICIT);

        this.app = app;
        
        loadFlags();
        buildMenu();

        addCommand(okCommand);
        addCommand(exitCommand);
    }

    /**
     * Shifts the visible position past each hidden entry in ascending order, so later thresholds
     * compare against the already shifted value. Example: with last message and address book off
     * and sent messages on, Setup sits at position 3. It becomes 4 after the first check, is left
     * alone by the second and reaches 5 at the third, which is the setup option. With no
     * selection, -1 stays -1 and falls to the default case.
     */
    private int selectedMenuIndex() {
        int option = getSelectedIndex();

        if(!this.hasLastMessage && option>=1) {
            option++;
        }

        if(!this.hasSentMessages && option>=2) {
            option++;
        }

        if(!this.hasAddressBook && option>=4) {
            option++;
        }

        return option;
    }
 
    /**
     * Rereads the flags before rebuilding, since buildMenu and selectedMenuIndex both depend on
     * them.
     */
    public final void refresh() {
        loadFlags();
        clearItems();
        buildMenu();
    }

    public synchronized final void commandAction(Command c, Displayable d) {
        if (d == this) {
            if (c == exitCommand) {
                app.destroyApp(true);
            } else if (c == List.SELECT_COMMAND || c == okCommand) {
                // Drops references to child screens opened earlier, so only the one opened now is
                // kept.
                resetScreens();
                
                Settings settings = app.settingsStore;

                // Cleared on every selection; only option 1 fills them again, so a new message
                // starts without prefilled values.
                lastNumber = null;
                lastText = null;
                lastAccountId = 0;
                
                try {
                    switch(selectedMenuIndex()) {
                        case 0: //new message
                            break;
                        case 1: //last message
                            lastText = settings.getLastText();
                            lastNumber = settings.getLastNumber();
                            lastAccountId = settings.getLastAccountId();
                            break;
                        case 2: //sent messages
                            sentMessagesScreen = new SentMessages(app);
                            app.showScreen(sentMessagesScreen);
                            return;
                        case 3: //stats
                            new StatsScreen(app);
                            return;
                        case 4: //addressbook
                            addressBookScreen = new ContactListScreen(app);
                            app.showScreen(addressBookScreen);
                            return;
                        case 5: //setup
                            setupScreen = new SetupMenu(app);
                            app.showScreen(setupScreen);
                            return;
                        case 6: //info
                            infoScreen = new AboutForm(app);
                            app.showScreen(infoScreen);
                            return;
                        default:
                            return;
                    }
                    
                    // Only options 0 and 1 reach this point; every other case returns from inside
                    // the switch.
                    try {
                        String username = null;
                        String password = null;

                        try {
                            username = settings.getUsername();
                            password = settings.getPassword();
                        } catch (RalbezoException e) {
                            throw new RalbezoException("Per poter spedire gli SMS devi inserire il tuo username e la tua password in \"Setup -> Login su Ralbezo\".");
                        }

                        if (username.equals("") || password.equals("")) {
                            throw new RalbezoException("Per poter spedire gli SMS devi inserire il tuo username e la tua password in \"Setup -> Login su Ralbezo\".");
                        }

                        if (app.accountStore.isEmpty()) {
                            throw new RalbezoException("Per poter spedire gli SMS devi devi creare almeno un account in: \"Setup -> Accounts\" ");
                        }
                        
                        newMessageScreen = new ComposeForm(app);

                        app.showScreen(newMessageScreen);
                    } catch (RalbezoException e) {
                        // Missing setup is shown as a warning, while failures from building the
                        // other screens reach the outer handler and are shown as an error.
                        app.showAlert("Attenzione", e.toString(), AlertType.WARNING);
                    }
                } catch(RalbezoException e) {
                    app.showAlert("Errore", e.toString(), AlertType.ERROR);
                }
            }
        } else {
            //events from any other screen: show the main menu again
            app.showScreen(this);
        }
    }
}
