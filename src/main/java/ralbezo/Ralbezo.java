/*
 * Application entry point that opens the app's record stores on first start, shows the main menu
 * and routes every screen change and alert. The first startApp call creates the stores and the
 * main menu. Later calls reset or reopen some store indexes and show the screen held in
 * currentScreen again. pauseApp and destroyApp close every store. Other screens change the display
 * through showScreen, which records the screen and attaches its command listener, or through
 * showAlert, which can name the screen to show once the alert is dismissed.
 */
package ralbezo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.IntKeyRecordStore;
import unnamed.LongKeyRecordStore;
import unnamed.MainMenu;
import unnamed.ModelStore;
import unnamed.ProviderStore;
import unnamed.RecentNumbers;
import unnamed.Settings;
import unnamed.RalbezoException;
import unnamed.TemplateStore;

public class Ralbezo extends MIDlet {

    /**
     * Obtained once in startApp and used by every showScreen and showAlert call, so none of them
     * can run before the first startApp.
     */
    private Display display;   
    /**
     * Last screen recorded by setCurrentScreen or by a showAlert with a target screen. It stays
     * null until the first screen is shown, and that is what makes startApp build the main menu.
     */
    private Displayable currentScreen=null;
    /**
     * Tells the first startApp call apart from a resume after pauseApp.
     */
    private boolean firstStart=true;
    
    /* Oggetti che mantengono lo stato */

    public MainMenu mainMenu;

    public ProviderStore serviceStore;

    public ModelStore accountStore;

    public Settings settingsStore;

    public TemplateStore contactStore;  

    public RecentNumbers recentContactsStore;  

    public IntKeyRecordStore templateStore;

    public LongKeyRecordStore sentLogStore;    

    /**
     * Closes all seven stores. It runs on both pause and destroy, so a resumed app must reopen
     * what it needs in reloadData.
     */
    private void saveData() {

        // account e provider
        serviceStore.closeStore();
        accountStore.closeStore();

        // impostazioni
        settingsStore.closeStore();

        // rubrica
        contactStore.closeStore();

        // ultimi numeri usati
        recentContactsStore.closeStore();

        // template SMS
        templateStore.closeStore();        

        // log SMS spediti
        sentLogStore.closeStore();

    }

    /**
     * On resume only the provider, account and settings stores are reset or reopened here.
     * Failures surface as RalbezoException to startApp.
     */
    private void reloadData() throws RalbezoException {

        // ricarica indici account e provider
        serviceStore.reset();
        accountStore.reopen();
        
        // ricarica indice impostazioni
        settingsStore.resetRecords();
        
    }

    public void startApp() {        

        try {
            if (firstStart) {

                // salva il display per cambiare schermata in seguito
                firstStart=false;
                display=Display.getDisplay(this);

                // apre i database                                

                    // account e provider
                    serviceStore = new ProviderStore("SS21");
                    accountStore = new ModelStore("SA22");

                    // impostazioni
                    settingsStore = new Settings("SSO21");

                    // rubrica
                    contactStore = new TemplateStore("SAB21");

                    // ultimi numeri usati
                    recentContactsStore = new RecentNumbers("SLA21");

                    // template
                    templateStore = new IntKeyRecordStore("SM2");

                    // log SMS
                    sentLogStore=new LongKeyRecordStore("SSM2");

            }
            else {
                // l'app era gia' in memoria
                reloadData();
            }

            // The main menu is created only when no screen was ever recorded, so a resume returns
            // the user to the screen they left.
            if (currentScreen==null) {
                // mostra la prima schermata

                mainMenu = new MainMenu(this);
                showScreen(mainMenu);
            }
            else {
                // mostra la schermata precedente
                showScreen(currentScreen);
            }
        }
        catch (RalbezoException e) {
            // The alert has no target screen, so it is shown with no screen to follow.
            showAlert("Errore",
                      "Ralbezo non può partire perchè non è stato possibile leggere o scrivere dati dal cellulare.",
                      AlertType.ERROR);
        }

    }

    public void pauseApp() {
        saveData();
    }

    public void destroyApp(boolean unconditional) {
        saveData();
        notifyDestroyed();
    }

    /**
     * Records the screen before showing it, so a later resume can restore it.
     */
    private void setCurrentScreen(Displayable screen) {
        currentScreen=screen;
        display.setCurrent(screen);
    }

    public final void showScreen(Displayable screen, CommandListener listener) {
        setCurrentScreen(screen);        
        // The listener is attached after the screen becomes current.
        screen.setCommandListener(listener);
    }

    public final void showScreen(Displayable screen) {
        // Uses the screen itself as its listener. A screen that does not implement CommandListener
        // fails here with ClassCastException.
        showScreen(screen,(CommandListener)screen);
    }

    /**
     * Alerts stay until the user dismisses them. When a screen is given, that screen follows the
     * alert and also becomes currentScreen.
     */
    public final void showAlert(String title, String message, AlertType type, Displayable screen, CommandListener listener) {
        Alert dialog = new Alert(title, message, null, type);
        dialog.setTimeout(Alert.FOREVER);

        if (screen != null) {
            currentScreen=screen;
            display.setCurrent(dialog, screen);
            screen.setCommandListener(listener);
        } else {
            // With no target, MIDP shows again whatever was current before the alert.
            display.setCurrent(dialog);
        }
    }

    public final void showAlert(String title, String message, AlertType type, Displayable screen) {
        // The target screen must also be its own CommandListener.
        showAlert(title,message,type,screen,(CommandListener)screen);
    }

    public final void showAlert(String title, String message, AlertType type) {
        showAlert(title,message,type,null,null);
    }

}
