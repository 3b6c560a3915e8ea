/*
 * Builds the add and edit form for one account, picking which fields to show from the service
 * type, and saves the result through the account store. The constructor looks up the provider
 * record for the type to get the default name, the description and the sender label, and
 * loadAccount copies a stored account into the fields. On save, commandAction checks the fields,
 * updates the stored account for an EditAccountForm or adds a new one otherwise, marks it default
 * if asked, and reloads the account list with it selected. Every field is created for every type
 * even when it is not appended, so loading and saving can read all of them.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import ralbezo.Ralbezo;

public abstract class AccountForm extends Form implements CommandListener {
	
	private final Command saveCommand = new Command("Salva", Command.OK, 1);
	private final Command backCommand = new Command("Indietro", Command.BACK, 2);
		
	private TextField nameField;
	private TextField usernameField;
	private TextField passwordField;
	private TextField senderField;
	private ChoiceGroup defaultGroup;
	private ChoiceGroup deleteSentGroup;
	private TextField numberField;
	
	private Ralbezo ralbezo;
	
	private int serviceType;
	
	public AccountForm(Ralbezo ralbezo, String title, int serviceType) {
		super(title);
		this.ralbezo = ralbezo;
		this.serviceType = serviceType;
		// If the provider lookup fails, the name stays empty, no service or description item is
		// shown, and the sender label keeps its signature wording.
		String accountName = "", description = null, senderLabel = "Firma SMS (opzionale)";
		try {
			AccountRecord account = ralbezo.serviceStore.getProvider(serviceType);
			accountName =  account.name;
			append(new StringItem("Servizio: ", accountName));
			description = account.description;
			if (!account.usesSignature) senderLabel = "Campo mittente (opzionale):";
		} catch (RalbezoException ex) {}
		append(nameField = new TextField("Nome account:", accountName, 30, TextField.ANY));	
		if (description != null && !description.equals("")) {
			append(new StringItem("Informazioni: ", description));
		}
		usernameField = new TextField("Username:", null, 50, TextField.ANY);
		passwordField = new TextField("Password:", null, 50, TextField.PASSWORD);
		// Credentials are hidden for type 1 and for types 10 to 19, since serviceType / 10 == 1
		// covers that range; type 7 keeps only the username field, relabelled as an e-mail
		// address.
		if (serviceType != 1 && serviceType != 10 && serviceType / 10 != 1) { 
			append(usernameField);
		    if (serviceType == 7) { 
		    	usernameField.setLabel("Indirizzo e-mail:");
		    } else {
		    	append(passwordField);
		    } 
		}
		append(senderField = new TextField(senderLabel, null, 30, TextField.ANY));
		// Created even when not appended so that setDeleteSent and save can use it; only types 3
		// and 6 display it.
		deleteSentGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] { "Cancella spediti" }, null);
		if (serviceType == 3 || serviceType == 6) {
			append(deleteSentGroup);
		}
		// One field serves two roles: the sender number for type 4 and the copy recipient for type
		// 7. Other types never show it, but its string is still saved.
		numberField = new TextField("Numero mittente (opzionale):", null, 11, TextField.PHONENUMBER);
		if (serviceType == 4) {
			append(numberField);
		}
		if (serviceType == 7) {
			numberField.setLabel("Spedisci in cc (opzionale):");
			append(numberField);
		}
		append(defaultGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE, new String[] { "Default" }, null));
		addCommand(saveCommand);
		addCommand(backCommand);
	}
		
	/**
	 * Each group has a single option, so a one-element flag array selects or clears it.
	 */
	public final void setDefault(boolean isDefault) {
		defaultGroup.setSelectedFlags(new boolean[] {isDefault});
	}
	
	public final void setDeleteSent(boolean deleteSent) { 
		deleteSentGroup.setSelectedFlags(new boolean[] {deleteSent});
	}
	
	/**
	 * Copies every field of the stored account, hidden ones included, and sets both flags. The
	 * store lookup runs first, so if it throws, no field has been changed.
	 */
	public final void loadAccount(int index) throws RalbezoException {
		ServiceRecord account = ralbezo.accountStore.getAccount(index);
		nameField.setString(account.name);
		usernameField.setString(account.username);
		passwordField.setString(account.password);
		senderField.setString(account.sender);
		setDefault(account.isDefault);
		setDeleteSent(account.deleteSent);
		numberField.setString(account.number);
	}
	
	/**
	 * Synchronized, like the list screen's handler, so a save, delete or back command runs one at
	 * a time.
	 */
	public synchronized void commandAction(Command cmd, Displayable d) {
		AccountListScreen editScreen = ralbezo.mainMenu.setupScreen.accounts;
		// Only the form that the account list currently holds as editForm acts on commands; events
		// from any other displayable just return to the list.
		if (d == editScreen.editForm) { 
			try {
				if (cmd == saveCommand) {
					String name = nameField.getString(),
						   username = usernameField.getString(), password = passwordField.getString(),
						   sender = senderField.getString();
					boolean isDefault = defaultGroup.isSelected(0), deleteSent = deleteSentGroup.isSelected(0);
					String defaultNumber = numberField.getString();
					// Validation failures are thrown as RalbezoException and shown as a warning
					// alert with no next screen, so the user stays on the form to correct them.
					try {
						// Checks run in the order name, username, then password, and the password
						// is not required for type 7; only the first failure is reported.
						if (name == null || name.equals("")) {
							throw new RalbezoException("Il campo nome non può essere vuoto");
						} else if (serviceType != 1 && serviceType != 10 && serviceType / 10 != 1) {
							String label = "Username";
							if (serviceType == 7) label = "Indirizzo e-mail";
							if (username == null || username.equals("")) {
								throw new RalbezoException("Il campo " + label + " non può essere vuoto");
							} else 
							if (serviceType != 7 && (password == null || password.equals(""))) {
								throw new RalbezoException("Il campo password non può essere vuoto"); 
							} 	
						}
						// An empty number skips the check. Only the exception from
						// isValidMobileNumber matters, and it is replaced by a message that names
						// the sender number for type 4 or the copy recipient for type 7.
						if ((serviceType == 4 || serviceType == 7) 
								&& (defaultNumber != null && !defaultNumber.equals(""))) {
							try {
								Utils.isValidMobileNumber(defaultNumber);
							} catch (RalbezoException ex) {
								String error = "Il numero inserito " + (serviceType == 4 ? "come mittente" : "a cui inviare la copia del messaggio") + " non è valido";
								throw new RalbezoException(error);
							}
						}
						int index = 0;
						// An edit form overwrites the stored record in place and clears its alias.
						// A new form adds a record, and the index the store returns is used for
						// marking the default and for reselecting.
						if (this instanceof EditAccountForm) {
				    		index = ((EditAccountForm)this).accountIndex;
				    		ServiceRecord selectedService = ralbezo.accountStore.getAccount(index);
				    		selectedService.alias = "";
				    		selectedService.name = name;
				    		selectedService.username = username;
				    		selectedService.password = password;
				    		selectedService.sender = sender;
				    		selectedService.isDefault = isDefault;
				    		selectedService.deleteSent = deleteSent;
				    		selectedService.number = defaultNumber;
				    		ralbezo.accountStore.updateAccount(selectedService);
				    	} else {
				    		ServiceRecord account = new ServiceRecord(0, 0, serviceType, 
				    				name, username, password, sender, 
				    				isDefault, deleteSent, defaultNumber);
				    		index = ralbezo.accountStore.addAccount(account);
				    	}
						// Runs after the save so that it acts on the index of the stored record in
						// both paths.
						if (isDefault) ralbezo.accountStore.setDefaultAccount(index);
						editScreen.loadAccounts(index);
						// The success alert moves on to the account list, which has already been
						// reloaded with the saved account selected.
						ralbezo.showAlert("Informazione", "Account salvato correttamente", AlertType.INFO, editScreen);
					} catch (RalbezoException ex) {
						ralbezo.showAlert("Attenzione", ex.toString(), AlertType.WARNING);
					}
				} else if (cmd == EditAccountForm.deleteCommand) {
					// deleteCommand is a static field of EditAccountForm, so this identity check
					// matches the command on every edit form.
					editScreen.deleteAccount();
				} else if (cmd == backCommand) {
					// Back from an edit form returns to the list; back from a new-account form
					// returns to the service chooser that the list created.
					if (this instanceof EditAccountForm) {
						ralbezo.showScreen(editScreen);
					} else {
						ralbezo.showScreen(editScreen.addForm);
					}
				}
			} catch (Throwable ex) {
				// Any other failure, including store errors during delete, shows an error alert
				// and then the list.
				ralbezo.showAlert("Errore", "Errore durante l'elaborazione degli account", AlertType.ERROR, editScreen);
			}
		} else {
			ralbezo.showScreen(editScreen);
		}
	}

}
