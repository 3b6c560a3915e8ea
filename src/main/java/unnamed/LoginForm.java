/*
 * Lets the user enter the login username and password and store them in the settings store, with
 * the fields prefilled from the stored values. Saving requires both fields to be non-empty.
 * Success returns to the setup menu, while a validation error shows a warning and keeps the form
 * open.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import ralbezo.Ralbezo;

public final class LoginForm extends Form implements CommandListener {
	private final Command saveCommand = new Command("Salva", Command.OK, 1);
	private final Command backCommand = new Command("Indietro", Command.BACK, 2);
	
	private TextField usernameField;
	private TextField passwordField;
	
	private Ralbezo ralbezo;
		
	public LoginForm(Ralbezo ralbezo) {
		super("Login");	
		this.ralbezo = ralbezo;
		append(new StringItem("Attenzione: ", "Digita correttamente le maiuscole e le minuscole."));
		String username = "", password = "";
		// A settings read failure leaves the fields empty; if only the password read fails, the
		// username already read is kept.
		try {
			username = ralbezo.settingsStore.getUsername();
			password = ralbezo.settingsStore.getPassword();
		} catch (RalbezoException ex) {}
		append(usernameField = new TextField("Username:", username, 50, TextField.ANY));
		append(passwordField = new TextField("Password:", password, 50, TextField.PASSWORD));
		String annotation = "Inserisci lo username e la password con cui ti sei registrato al sito: http://www.textora.example.";
		append(new StringItem(null, annotation));
		addCommand(saveCommand);
		addCommand(backCommand);
	}
	
	private String getUsername() {
		return usernameField.getString();
	}
	
	private String getPassword() {
		return passwordField.getString();
	}
	
	public final synchronized void commandAction(Command cmd, Displayable d) {
		final SetupMenu setupScreen = ralbezo.mainMenu.setupScreen;
		if (d == this) {
			try {
				if (cmd == saveCommand) {
					try {
						String username = getUsername(), password = getPassword();
						if (username == null || username.equals("")) {
							throw new RalbezoException("Il campo username non può essere vuoto");
						} else if (password == null || password.equals("")) {
							throw new RalbezoException("Il campo password non può essere vuoto");
						} else {
							// The username is stored before the password, so a failure in
							// setPassword can leave the new username already saved.
							ralbezo.settingsStore.setUsername(username);
							ralbezo.settingsStore.setPassword(password);
							ralbezo.showAlert("Informazione", "Impostazioni salvate correttamente", AlertType.INFO, setupScreen);
						}
					} catch (RalbezoException ex) {
						ralbezo.showAlert("Attenzione", ex.toString(), AlertType.WARNING);
					}
				} else if (cmd == backCommand) {
					ralbezo.showScreen(setupScreen);
				}
			} catch (Throwable ex) {
				ralbezo.showAlert("Errore", "Errore durante l'elaborazione dei dati della rubrica", AlertType.ERROR);	
			}
		} else {
			// Commands from any other displayable return to the setup menu.
			ralbezo.showScreen(setupScreen);
		}
	}

}
