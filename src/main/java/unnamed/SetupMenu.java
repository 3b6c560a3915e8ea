/*
 * Shows the setup menu as a fixed list of twelve entries and, on selection, builds a fresh screen
 * for the chosen setting and displays it. Item positions set in the constructor are the case
 * labels in commandAction, so inserting, removing or reordering an entry needs the switch to
 * change with it. Each command on this menu first clears every stored sub-menu reference, then
 * keeps only the screen just built in its public field. Other screens reach that field through
 * app.mainMenu.setupScreen. Each OptionsForm takes its current value from app.settingsStore at the
 * moment it is opened.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import ralbezo.Ralbezo;

// menu used to edit various application settings such as accounts, templates and so on
public final class SetupMenu extends List
	implements CommandListener
{
	/**
	 * Both editCommand and the implicit SELECT_COMMAND open the highlighted entry.
	 */
	private final Command editCommand = new Command("Modifica", Command.OK, 1);	
	private final Command backCommand = new Command("Indietro", Command.BACK, 2);
	
	private Ralbezo app;
	
	// reference to each sub-menu
	public AccountListScreen accounts;
	/**
	 * TemplateForm reads this field to find the list it saves into, so it has to hold the open
	 * ModelListScreen while a template is edited.
	 */
	public ModelListScreen templates;
	/**
	 * Private, unlike the other sub-menu fields, so only this class holds the login form.
	 */
	private LoginForm login;
	public OptionsForm contactsType;
	public OptionsForm charCounter;
	public OptionsForm imageQuality;
	public OptionsForm closeConnection;
	public OptionsForm connectionType;
	public OptionsForm lastMessage;
	public OptionsForm sentSaving;
	
	//********************************************************************************
	
	public SetupMenu(Ralbezo app)
	{
		super("Setup", List.IMPLICIT);
		
		this.app = app;
		
		// Each insert goes at the current size, which acts like append, so the items end up at
		// indexes 0 to 11 in this order.
		insert(0, "Accounts", null);
		insert(1, "Test connessione", null);
		insert(2, "Qualità immagine", null);
		insert(3, "Tipo connessione", null);
		insert(4, "Chiudi connessione", null);
		insert(5, "Login su Ralbezo", null);		
		insert(6, "Modelli", null);
		insert(7, "Messaggi inviati", null);
		insert(8, "Tipo di rubrica", null);
		insert(9, "Contacaratteri", null);
		insert(10, "Ultimo messaggio", null);
		
		insert(11, "Aggiorna servizi", null);
		
		addCommand(editCommand);
		addCommand(backCommand);
	}
	
	//********************************************************************************
	
	private int selectedIndex()
	{
		// Returns -1 when nothing is selected, which reaches the default case and goes back to the
		// main menu.
		return getSelectedIndex();
	}
	
	//********************************************************************************
	
	private void clearSubmenus()
	{
		// Dropping every reference means this menu no longer keeps an earlier sub-screen reachable
		// once another command arrives.
		accounts = null;
		templates = null;
		login = null;
		contactsType = null;
		charCounter = null;
		imageQuality = null;
		closeConnection = null;
		connectionType = null;
		lastMessage = null;
		sentSaving = null;
	}
	
	//********************************************************************************
	
	public final synchronized void commandAction(Command command, Displayable screen)
	{
		if (screen == this)
		{
			// Clearing happens before the command is examined, so the back command and the default
			// case also leave every sub-menu field null.
			clearSubmenus();
			
			try
			{
				if (command == SELECT_COMMAND || command == editCommand)
				{
					switch (selectedIndex())
					{
						case 0:
							accounts = new AccountListScreen(app);
							app.showScreen(accounts);
							
							break;
						
						case 1:
							{
								// The form is shown first and then its run method starts on a
								// separate thread, so the test does not hold up this command
								// handler.
								ConnectionTestForm testForm = new ConnectionTestForm(app);
								app.showScreen(testForm);
								
								new Thread(testForm).start();
							}
							
							break;
						
						case 2:
							// The current setting is passed as the boolean from isImageQualityHigh
							// rather than as an index.
							imageQuality = new OptionsForm(app, "Qualità immagine",
								new String[] {"Alta", "Bassa"},
								app.settingsStore.isImageQualityHigh(),
								"Puoi impostare la qualità dell'immagine di controllo per i servizi che la richiedono, " +
								"settandola \"Bassa\" spenderai di meno ma farai più fatica a leggere il valore presente nell'immagine.");
							
							app.showScreen(imageQuality);
							
							break;
						
						case 3:
							connectionType = new OptionsForm(app, "Tipo connessione",
								new String[] {"Http", "Socket"},
								app.settingsStore.isHttpConnection(),
								"Puoi scegliere che tipo di connessione utilizzare, la connessione Socket non è supportata " +
								"da tutti i cellulari ma permette di spendere meno soldi. La connessione Http è supportata da " +
								"tutti i cellulari ma è più costosa, utilizza il test della connessione per sapere se puoi " +
								"utilizzare la connessione di tipo Socket.");
							
							app.showScreen(connectionType);
							
							break;
						
						case 4:
							closeConnection = new OptionsForm(app, "Chiudi connessione",
								new String[] {"Lascia attiva","Chiudila"},
								app.settingsStore.isKeepConnectionOpen(),
								"Puoi scegliere cosa deve fare Ralbezo dopo che ha spedito l' SMS. Se tieni la connessione " +
								"attiva puoi spedire più messaggi consecutivi spendendo poco, in alcuni casi (es. se hai " +
								"una SIM della TRE) è più conveniente chiudere la connessione per non superare la soglia " +
								"entro la quale non si paga.");
							
							app.showScreen(closeConnection);
							
							break;
						
						case 5:
							login = new LoginForm(app);
							app.showScreen(login);
							
							break;
						
						case 6:
							templates = new ModelListScreen(app);
							app.showScreen(templates);
							
							break;
						
						case 7:
							// Unlike the boolean entries, this form gets an int from
							// getSentSavingIndex, alongside four choices: not saving, 10, 20 or
							// 30.
							sentSaving = new OptionsForm(app, "Messaggi inviati",
								new String[] {"Non salvarli",
								String.valueOf(10),
								String.valueOf(20),
								String.valueOf(30)},
								app.settingsStore.getSentSavingIndex(),
								"Con questa opzione puoi salvare i messaggi che sono stati spediti correttamente, il numero di " +
								"messaggi che puoi salvare dipende dal tuo cellulare, se imposti un numero troppo grande il tuo " +
								"telefono impiegherà molto tempo per visualizzarli. Se diminuisci questo numero i messaggi spediti " +
								"che sono stati salvati da Ralbezo saranno cancellati.");
							
							app.showScreen(sentSaving);
							
							break;
						
						case 8:
							contactsType = new OptionsForm(app, "Tipo di rubrica",
								new String[] {"Ultimi numeri","Nuovo numero"},
								app.settingsStore.isAddressBookEnabled(),
								"La scelta del tipo di rubrica da utilizzare dipende dal tuo cellulare. In molti modelli di cellulare, " +
								"(es nokia serie 60) settando \"Nuovo numero\" è possibile accedere direttamente alla rubrica della " +
								"SIM e del telefono. Se il tuo cellulare non ti fa accedere alla SIM devi impostare \"Ultimi numeri\" " +
								"per poter utilizzare la rubrica di Ralbezo.");
							
							app.showScreen(contactsType);
							
							break;
						
						case 9:
							charCounter = new OptionsForm(app, "Contacaratteri",
								new String[] {"Abilitato","Disabilitato"},
								app.settingsStore.isCharCounterEnabled(),
								"Il contacaratteri permette di visualizzare il numero di caratteri digitati durante la creazione di " +
								"un nuovo SMS. In alcuni modelli (es nokia serie 60) il contacaratteri non è necessario perché il " +
								"telefono ne crea uno automaticamente. In questi casi, o se si verificano problemi durante la scrittura " +
								"del messaggio, ti consiglio di impostare questa opzione su: \"Disabilitato\".");
							
							app.showScreen(charCounter);
							
							break;
							
						case 10:
							// Also passes an int, from getLastMessageMode, with four choices whose
							// meanings the help text lists.
							lastMessage = new OptionsForm(app, "Ultimo messaggio",
								new String[] {"Tipo 1","Tipo 2","Tipo 3","Tipo 4"},
								app.settingsStore.getLastMessageMode(),
								"Questa impostazione permette di personalizzare il modo di recuperare l'ultimo messaggio che hai scritto. " +
								"\n Tipo 1: Menù iniziale e scrittura testo\n Tipo 2: Solo menù iniziale\n Tipo 3: Solo scrittura testo\n " +
								"Tipo 4: Non salvarlo");
							
							app.showScreen(lastMessage);
							
							break;
							
						case 11:
							// Only constructed; this method neither keeps a reference nor calls
							// showScreen for it.
							new ServiceUpdateForm(app);
							
							break;
							
						default:
							// Reached by -1 or by any index above 11.
							app.showScreen(app.mainMenu);
					}
				}
				else if (command == backCommand)
					app.showScreen(app.mainMenu);
			}
			catch (Throwable e)
			{
				// Any Throwable from building or showing a screen, including settingsStore reads,
				// ends here with an error alert.
				app.showAlert("Errore", "Errore durante l'elaborazione dei dati di configurazione", AlertType.ERROR);
			}
		}
		else
			app.showScreen(app.mainMenu);
	}
}
