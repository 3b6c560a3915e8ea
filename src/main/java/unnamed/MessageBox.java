/*
 * A text editor for an SMS body, sized to the chosen account and provider. It keeps drafts in
 * mainMenu.lastText and in the settings, and it sends by handing the ComposeForm's pending message
 * to a SendForm run on a new thread. The constructor sets the length limit and fills in the last
 * draft or the signature. It may start a CounterThread, and it adds commands according to the
 * settings and the template store. Every command first saves the current text, then dispatches.
 * The counter is stopped on send, on back, on errors and on commands from other screens. As a
 * ContactListener it receives template ids from ContactsScreen.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import ralbezo.Ralbezo;

public final class MessageBox extends TextBox implements CommandHandler, ContactListener {

    /*
     * Oggetti grafici
     */
    private final Command       sendCommand         = new Command("Invia",            Command.OK,   1);
    private final Command       compressCommand     = new Command("Comprimi",         Command.SCREEN, 2);
    private final Command       lastMessageCommand  = new Command("Ultimo messaggio", Command.SCREEN, 3);
    private final Command       templatesCommand    = new Command("Modelli",          Command.SCREEN, 4);
    private final Command       clearCommand        = new Command("Cancella testo",   Command.SCREEN, 5);
    private final Command       backCommand         = new Command("Indietro",         Command.BACK, 6);    

    /*
     * Oggetti di sistema
     */
    private Ralbezo                parent;
    /**
     * Created only when the character counter is enabled, which is why stopCounter checks both
     * flags.
     */
    private CounterThread       counter=null;

    /*
     * Flag e dati interni
     */
    private boolean             counterStarted=false;

    /*
     * Schermate figlie
     */
    private CompressionForm     compressScreen;
    private ContactsScreen      templatesScreen;
    private SendForm            sendTask;

    /**
     * The effective length limit. It is lowered to whatever setMaxSize accepted, so truncation and
     * the field's capacity agree.
     */
    private int                 maxLength;

    private String  currentText;
    /**
     * Holds the signature inserted at construction, or stays empty. Text still equal to it is not
     * saved as a draft.
     */
    private String originalText = "" ;

    public MessageBox(Ralbezo parent, int accountId, boolean addSignature) throws RalbezoException {
        /*
         * CONSTRUCTOR
         *************
         */
        super("","",1,TextField.ANY);

        this.parent = parent;        

        /**
         * Determina la lunghezza del messaggio
         */

        final ServiceRecord account = parent.accountStore.getAccount(accountId);
        final AccountRecord service = parent.serviceStore.getProvider(account.providerId);

        // The recipient label is set by ComposeForm before this screen is built.
        setTicker(new Ticker(parent.mainMenu.recipientLabel+" - "+(account.name)));


        final int usernameLength = account.username.length();
        
        this.maxLength = maxLengthFor(service, usernameLength);

        
        // Modifica la lunghezza massima del campo di testo con la lunghezza di partenza
        final int acceptedMaxLength = setMaxSize(maxLength);
        // For example, a request for 160 on a device that allows only 100 leaves maxLength at 100.
        if( acceptedMaxLength < maxLength )
            maxLength = acceptedMaxLength;

        // imposta il contenuto (messaggio memorizzato o firma)
        String newTextValue,signatureValue;
        // A saved draft takes precedence over the signature and is cut to maxLength if it is too
        // long.
        if ((newTextValue=parent.mainMenu.lastText)!=null && !newTextValue.equals("")) {
            setMessageText(newTextValue);
        }
        else {
            // inserisce la firma solo se il servizio la consente, se entra nel messaggio
            // e se nell'interfaccia e' stata richiesta
            if (service.usesSignature && ((signatureValue=account.sender)!=null && !signatureValue.equals("")) && signatureValue.length()<maxLength && addSignature) {
                setString(signatureValue);
                this.originalText = signatureValue ;

            }
        }

        // The character counter runs only when isCharCounterEnabled is true; otherwise a fixed title is
        // shown.
        final boolean enableCounter=parent.settingsStore.isCharCounterEnabled();

        if (enableCounter) {
            // counterStarted is false on a new instance, so this starts one counter thread per
            // MessageBox.
            if (!counterStarted) {
                // avvia il contatore di caratteri
                counter=new CounterThread(maxLength, this, service);
                counter.start();
                counterStarted=true;
            }
        }
        else {
            setTitle("Testo SMS:");
        }

        // aggiungi i comandi
        addCommand(sendCommand);
        addCommand(compressCommand);

        // The last-message command is offered only when the settings enable it. Templates are
        // offered only when the store has any.
        if (parent.settingsStore.isLastMessageInEditor()) {
            addCommand(lastMessageCommand);
        }

        if (!parent.templateStore.isEmpty()) {
            addCommand(templatesCommand);
        }

        addCommand(clearCommand);
        addCommand(backCommand);
        
    }

    /**
     * Provider id 6 gets 157 minus the account username length, so a 20-character username
     * gives 137. Every other provider uses its maxLength value.
     */
    private static int maxLengthFor(AccountRecord service, int usernameLength)
    {
        if( service.id != 6 )
            return service.maxLength;
        
        return 157 - usernameLength;  
    }

    private String readText() {
        return getString();
    }

    /**
     * Truncates to maxLength: with a limit of 137, a 150-character text keeps its first 137
     * characters.
     */
    private void setMessageText(String text) {
        if( text.length() > maxLength )
        {
            setString(text.substring(0, maxLength));
            return;
        }

        setString(text);
    }

    public final void setText(String text) {
        setMessageText(text);
    }

    /**
     * Safe to call when no counter was created, which is the case when the counter is disabled.
     */
    private void stopCounter() {
        if( counterStarted && counter != null )
            counter.stopCounting();
    }

    /**
     * Called by ContactsScreen with a template id. The template's label becomes the text,
     * and store errors leave the text unchanged.
     */
    public final void onContactSelected(int templateId) {

        try {
            // Each template's label becomes the text, truncated like any other text.
            setMessageText(parent.templateStore.getRecord(templateId).label);
        } catch (RalbezoException e) {};

    }

    public final synchronized void commandAction(Command command, Displayable screen) {

        if (screen==this) {
            // aggiorna il messaggio recente
            this.currentText = readText();

            try {
                // The draft is saved in memory and in the settings, except for clear and
                // last-message, empty text, or text still equal to the inserted signature.
                if( command != clearCommand
                        && command != lastMessageCommand
                        && this.currentText != null && !this.currentText.equals("")
                        && !this.currentText.equals(this.originalText))
                {
                    // Salva il messaggio corrente come messaggio recente
                    parent.mainMenu.lastText = this.currentText;
                    parent.settingsStore.setLastText(this.currentText);
                }

                if (command==sendCommand) {
                    // Blank text, including whitespace only, stops the send. No other check on the
                    // text is made here.
                    if ((currentText==null) || (currentText.trim().equals(""))) {
                        parent.showAlert("Attenzione",
                                         "Il testo del messaggio non può essere vuoto",
                                         AlertType.WARNING);
                    }
                    else {
                        // imposta il messaggio da spedire
                        final ComposeForm composeForm;

                        // The pending message, built by ComposeForm with the account and number,
                        // is completed with the text. A newMessageScreen that is not a ComposeForm
                        // throws ClassCastException, which the catch below reports.
                        PendingMessage pm = ((composeForm=(ComposeForm)parent.mainMenu.newMessageScreen)).pendingMessage;
                        pm.text = currentText;

                        sendTask = new SendForm(parent, pm);

                        // The counter stops before the switch. SendForm then runs on its own
                        // thread, so this handler returns at once.
                        stopCounter();
                        parent.showScreen(sendTask);

                        new Thread(sendTask).start();                      
                    }
                }
                else if (command==clearCommand) {
                    // Empties the field and the in-memory draft. The draft stored in the settings
                    // is not touched here.
                    setMessageText("");
                    parent.mainMenu.lastText="";
                    parent.showScreen(this);
                }
                else if (command==compressCommand) {
                    // The compression screen gets the current text, the limit and this box to
                    // return to.
                    compressScreen = new CompressionForm( parent, readText(), maxLength , this);
                    parent.showScreen( compressScreen );
                }
                else if (command==lastMessageCommand) {
                    // The settings copy is preferred. The in-memory draft is used only when the
                    // settings return an empty string.
                    String messageText=parent.settingsStore.getLastText();
                    if (messageText.equals("")) {
                        messageText=parent.mainMenu.lastText;
                    }

                    if (messageText!=null && !messageText.equals("")) {
                        setMessageText(messageText);
                    }

                    parent.showScreen(this);
                }
                else if (command==templatesCommand) {
                    // mostra la schermata dei template
                    templatesScreen = new ContactsScreen(parent,this);
                    parent.showScreen(templatesScreen);
                  }
                else if (command==backCommand) {
                    stopCounter();
                    // Back leads to the compose screen, not the main menu.
                    parent.showScreen(parent.mainMenu.newMessageScreen);
                }
            }
            catch (Throwable e) {
                // Any failure stops the counter and falls back to the main menu.
                stopCounter();
                parent.showAlert("Errore",
                                 "Errore durante l'elaborazione dei dati salvati sul dispositivo",
                                 AlertType.ERROR,
                                 parent.mainMenu);
            }
        }
        else {
            // comando da un'altra schermata: torna al menu principale
            stopCounter();
            parent.showScreen(parent.mainMenu);
        }

    }

}
