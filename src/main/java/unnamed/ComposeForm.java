package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import ralbezo.Ralbezo;

/**
 * Chooses recipient and account before the text is written. Item 0 is always the recipient: a
 * contact choice in contact mode, a number field in number mode. Exactly one of contactChoice and
 * numberField is non-null.
 */
public final class ComposeForm extends MessageFormBase implements ItemProvider, ContactListener {

    /*
     * Oggetti grafici
     */
    private final Command       writeCommand        = new Command("Scrivi",           Command.OK,   1);
    private final Command       addressBookCommand  = new Command("Rubrica Ralbezo",   Command.SCREEN, 2);
    private final Command       backCommand         = new Command("Indietro",         Command.BACK, 3);
    private final Command       newNumberCommand    = new Command("Nuovo numero",     Command.SCREEN, 4);
    private final Command       lastNumbersCommand  = new Command("Ultimi numeri",    Command.SCREEN, 5);

    private ChoiceGroup     accountChoice;
    private TextField       numberField;
    private ChoiceGroup     contactChoice;
    private ChoiceGroup     signatureChoice;

    /*
     * Variabili proprie
     */
    private int             contactIds[];
    private int             accountIds[];

    /*
     * Schermate figlie
     */
    private MessageBox      messageBox;
    private AddressBookList addressBookScreen;

    /*
     * Visibili anche da MessageBox
     */
    public PendingMessage   pendingMessage;

    public ComposeForm(Ralbezo parent) throws RalbezoException {
        /*
         * CONSTRUCTOR
         *************
         */
        super(parent);

        // Appended first so the recipient item sits at index 0, which switchToNumberMode and
        // switchToContactMode replace with set(0,...).
        boolean contactMode;

        // contact list
        if (contactMode=parent.settingsStore.isAddressBookEnabled()) {

            append(contactChoice=new ChoiceGroup("A:",ChoiceGroup.EXCLUSIVE));

            loadContacts();
        }
        else {
            // number field
            append(numberField=new TextField("A:",parent.mainMenu.lastNumber,20,TextField.PHONENUMBER));
        }

        // account
        accountIds=parent.accountStore.getAllIds();
        // Indices of accountIds, accountNames and accountChoice line up, so selectedAccountId maps
        // a choice index straight to an id.
        final int count=accountIds.length;
        final String accountNames[]=new String[count];
        int selected=0;
        final int lastSelected=parent.mainMenu.lastAccountId;
        // lastAccountId holds the last used account id, and 0 means none. With none, the last
        // default account in the loop wins. If nothing matches, index 0 stays selected.
        final boolean checkAccount = (lastSelected != 0);

        for (int i = 0; i < count; i++) {
            // The daily count is reset first so the label never shows a stale day. A count of 3
            // gives "name (3)", and a zero count adds nothing.
            ServiceRecord account = parent.accountStore.getAccount(accountIds[i]);

            // Se necessario resetta il contatore giornaliero
            account = Utils.resetDailyCountIfNeeded(parent, account);

            // Costruisci il nome da mostrare, con l'aggiunta del contatore tra parentesi
            accountNames[i] =
                account.name +
                ((account.todaySent != 0) ? (" (" + account.todaySent + ")") : "");
            
            if (checkAccount) {
                if (lastSelected==accountIds[i]) {
                    selected=i;
                }
            }
            else {
                // seleziona l'account predefinito
                if (account.isDefault) {
                    selected=i;
                }
            }
        }
        // Built even for a single account so selectedAccountId still works when only the
        // StringItem is shown.
        accountChoice=new ChoiceGroup("Account: ",ChoiceGroup.EXCLUSIVE,accountNames,null);
        accountChoice.setSelectedIndex(selected,true);
        if (count==1) {
            append(new StringItem("Account: ",accountNames[0]+Utils.lineSeparator()));
        }
        else {
            append(accountChoice);
        }

        // signature
        append(signatureChoice=new ChoiceGroup((String)null,ChoiceGroup.MULTIPLE,new String[] {"Usa la firma"},null));
        signatureChoice.setSelectedIndex(0,true);

        // commands
        addCommand(writeCommand);
        addCommand(backCommand);

        // lastNumbersCommand is added only after switching to number mode. Clearing the unused
        // item keeps isNumberMode and getNumber correct.
        if (contactMode) {
            addCommand(addressBookCommand);
            addCommand(newNumberCommand);

            numberField=null;
        }
        else {
            contactChoice=null;
        }

    }

    /**
     * Clears the choice and refills it from the recent list. Zero ids add no row, and a contact
     * that fails to load is skipped without error. An empty result shows a hint ticker.
     */
    private void loadContacts() throws RalbezoException {
        /**
         * Carica i contatti recenti nella contact choice
         *
         * @throws RalbezoException
         */

        if (contactChoice!=null) {
            // inizializza la contact choice
            int count=contactChoice.size();
            // Deleting index 0 count times empties the group regardless of its contents.
            for (int i=0; i<count; i++) {
                contactChoice.delete(0);
            }

            boolean emptyList=true;

            int[] recent=parent.recentContactsStore.recent;
            contactIds=new int[recent.length];

            // carica i contatti
            count=recent.length;
            if (count>0) {
                for (int i=0; i<count; i++) {
                    if (recent[i]!=0) {
                        emptyList=false;

                        try {
                            ModelHeader c=parent.contactStore.getContact(recent[i]);
                            String contactLabel = c.name + ' ' + c.number;
                            // contactIds follows the rows, so a skipped id shifts no later contact
                            contactIds[contactChoice.append(contactLabel,null)]=recent[i];
                        } catch (Exception e) {};
                    }
                }
            }

            // visualizza il ticker se la lista e' vuota
            setTicker(emptyList?new Ticker("Per aggiungere un contatto seleziona \"Rubrica Ralbezo\""):null);
        }
    }

    /**
     * Returns -1 when nothing is selected or the index is outside contactIds. commandAction treats
     * -1 as no recipient.
     */
    private int selectedContactId() {
        int index=contactChoice.getSelectedIndex();
        return (contactIds!=null && index>=0 && index<contactIds.length)?contactIds[index]:-1;
    }

    private String getNumber() {
        return (numberField==null)?null:numberField.getString();
    }

    private boolean isNumberMode() {
        return !(numberField==null);
    }

    /**
     * The new number field starts empty, unlike the constructor's, which is prefilled with
     * lastNumber.
     */
    private void switchToNumberMode() {
        // rimuove i comandi per la modalita' rubrica
        removeCommand(addressBookCommand);
        removeCommand(newNumberCommand);
        // aggiunge i comandi per la modalita' numero
        addCommand(lastNumbersCommand);

        // sostituisci la contact choice con un campo di testo
        set(0,numberField=new TextField("A:",null,20,TextField.PHONENUMBER));
        contactChoice=null;
    }

    /**
     * The new choice is empty, and callers must run loadContacts to fill it.
     */
    private void switchToContactMode() {
        // rimuove i comandi per la modalita' numero
        removeCommand(lastNumbersCommand);
        // aggiunge i comandi per la modalita' rubrica
        addCommand(addressBookCommand);
        addCommand(newNumberCommand);

        // sostituisci il campo di testo con una contact choice
        set(0,contactChoice=new ChoiceGroup("A:",ChoiceGroup.EXCLUSIVE));
        numberField=null;
    }

    private int selectedAccountId() {
        int index=accountChoice.getSelectedIndex();
        return (accountIds!=null && index>=0 && index<accountIds.length)?accountIds[index]:-1;
    }

    public final MessageBox getMessageBox() {
        return messageBox;
    }

    /**
     * Every command from this screen first saves the typed number and the selected account, even
     * Back, so the next form starts from them.
     */
    public final synchronized void commandAction(Command command, Displayable screen) {
        Ralbezo parent=super.parent;
        MainMenu mainMenu=parent.mainMenu;

        if (screen==this) {
            String number;

            // l'utente ha fatto delle modifiche: salvale
            if ((number=getNumber())!=null && !number.equals("")) {
                // Prefills the number field the next time this form is built in number mode.
                parent.mainMenu.lastNumber=number;
                parent.settingsStore.setLastNumber(number);
            }

            int lastAccountId;
            if ((lastAccountId=selectedAccountId())!=-1) {
                // lastAccountId drives the preselection in the constructor.
                parent.mainMenu.lastAccountId=lastAccountId;
                parent.settingsStore.setLastAccountId(lastAccountId);
            }

            try {
                // gestisci i comandi
                if (command==writeCommand) {
                    int contactId=-1;

                    try {
                        final boolean numberMode=isNumberMode();

                        // controlla che la schermata sia valida

                        // account
                        int accountId;
                        if ((accountId=selectedAccountId())==-1) {
                            throw new RalbezoException("Devi selezionare almeno un account");
                        }

                        // contatto
                        if (numberMode) {
                            if ((number=getNumber())==null || number.equals("")) {
                                throw new RalbezoException("Devi inserire il numero del destinatario");
                            }

                            // recipientLabel is shown in the MessageBox ticker.
                            parent.mainMenu.recipientLabel = number;
                        }
                        else {
                            if ((contactId=selectedContactId())==-1) {
                                throw new RalbezoException("Devi selezionare almeno un destinatario");
                            }

                            // aggiungi il contatto selezionato agli ultimi utilizzati
                            parent.recentContactsStore.addRecent(contactId);

                            // For a contact, the stored number is used as the phone number and
                            // the name as the label.
                            final ModelHeader model;

                            number=(model=parent.contactStore.getContact(contactId)).number;

                            parent.mainMenu.recipientLabel = model.name;
                        }

                        // controlla la validita' dell'account selezionato
                        final ServiceRecord account;
                        // The account's providerId is the key used to look up its provider.
                        final AccountRecord service=parent.serviceStore.getProvider((account=parent.accountStore.getAccount(accountId)).providerId);

                        // Providers with italianOnly accept only numbers that pass
                        // isValidMobileNumber, and any rejection is replaced by a fixed message.
                        // Other providers let the prefix check's own message through.
                        if (service.italianOnly) {
                            try {
                                Utils.isValidMobileNumber(number);
                            } catch (RalbezoException e) {
                                throw new RalbezoException("Con il servizio scelto è possibile inviare SMS solamente a cellulari italiani.");
                            }
                        } else {
                            Utils.isValidNumberWithPrefix(number);
                        }                        

                        // MessageBox reads this through mainMenu.newMessageScreen and fills in the
                        // text when sending.
                        pendingMessage = new PendingMessage(accountId, number, null);

                        // mostra la messagebox
                        messageBox = new MessageBox(parent, accountId, signatureChoice.isSelected(0));
                        parent.showScreen(messageBox);

                        // addRecent changed the recent list, so the choice is rebuilt to match.
                        if (!numberMode) {
                            // ricarica la contact list
                            loadContacts();
                        }
                    }
                    catch (RalbezoException e) {
                        // Validation failures stay on this form, because the alert has no target
                        // screen.
                        parent.showAlert("Attenzione", e.toString(), AlertType.WARNING);
                    }
                }
                else if (command==addressBookCommand) {
                    addressBookScreen = new AddressBookList(parent, this);
                    parent.showScreen(addressBookScreen);
                }
                else if (command==newNumberCommand) {
                    switchToNumberMode();
                    parent.showScreen(this);
                }
                else if (command==lastNumbersCommand) {
                    switchToContactMode();
                    loadContacts();
                    parent.showScreen(this);
                }
                else if (command==backCommand) {
                    parent.showScreen(mainMenu);
                }
            }
            catch (Throwable e) {
                // Any other failure, store errors included, returns to the main menu.
                parent.showAlert("Errore",
                        "Errore durante l'elaborazione dei dati salvati sul dispositivo",
                        AlertType.ERROR,
                        mainMenu);
            }
        }
        else {
            // comando da un'altra schermata: torna al menu principale
            parent.showScreen(mainMenu);
        }

    }

    /**
     * Called by AddressBookList with the picked contact id. Store errors are ignored, leaving the
     * list as it was.
     */
    public final void onContactSelected(int contactId) {

        try {
            parent.recentContactsStore.addRecent(contactId);
            loadContacts();
        } catch (RalbezoException e) {}

    }


}
