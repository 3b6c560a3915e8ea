package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import ralbezo.Ralbezo;

/*
 * Questa classe realizza la form dedicata all'aggiornamento dell'elenco dei servizi da server. 
 */
public final class ServiceUpdateForm 
extends Form implements CommandListener, Navigator, Runnable
{
	// Riferimento all'istanza del midlet
	private Ralbezo ralbezoApp;
	
	// Riferimento alla form di conferma mostrata prima dell'aggiornamento
	private Form confirmForm;

	// Riferimenti ai comandi della form
	private final Command 
	updateCommand = new Command("Aggiorna", Command.OK, 1), 
	okCommand = new Command("Ok", Command.OK, 1), 
	backCommand = new Command("Indietro", Command.BACK, 2);

	/*
	 * Questo costruttore inizializza la form dedicata all'aggiornamento dei servizi da server. 
	 */
	public ServiceUpdateForm(Ralbezo application) {
		// The title stays on this form, which is shown while the services are downloaded and again
		// when the update ends.
		super("Aggiornamento");
		ralbezoApp = application;

		confirmForm = new Form("Aggiornamento Servizi");
		String lineSeparator = Utils.lineSeparator();

		// Costruiamo la form di conferma che viene mostrata prima dell'aggiornamento
		confirmForm.append(new StringItem("Aggiornamento Parlami", null));
		confirmForm.append(new StringItem(null, " " + lineSeparator));
		confirmForm.append(new StringItem(null, "Attraverso questa funzione puoi aggiornare l'elenco dei servizi supportati da Parlami."));
		confirmForm.append(new StringItem(null, " " + lineSeparator));
		confirmForm.append(new StringItem(null, "Per effettuare l'aggiornamento il cellulare si collegherà al server di Parlami" +
				" e scaricherà la lista aggiornata dei servizi." + lineSeparator));
		confirmForm.append(new StringItem(null, " " + lineSeparator));
		confirmForm.append(new StringItem(null, "Il costo per l'aggiornamento è dovuto al traffico generato ed è simile a" +
		" quello necessario per la spedizione di un SMS."));
		confirmForm.addCommand(updateCommand);
		confirmForm.addCommand(backCommand);

		// Passiamo la dialog form al midlet per renderizzarla sullo schermo
		ralbezoApp.showScreen(confirmForm, this);
	}

	/*
	 * Questo metodo aggiorna da server l'elenco dei servizi disponibili per l'utilizzo. 
	 */
	public final void run() {
		// Prepariamo l'indirizzo della richiesta
		String url = Utils.buildServicesUrl(ralbezoApp);
		appendLine("Connessione al server ", null);
		appendLine(null, " ");

		try {
			// Effettuiamo la richiesta al server remoto
			HttpSender sender = null;
			// The form hands itself to the sender as the Navigator, so the sender can use showStep for
			// progress dots.
			sender = new HttpSender(ralbezoApp, this);

			String input = sender.send(url);
			int length = input.length();
			String servicesList;

			// Verifichiamo la presenza della stringa di fine lista e la rimuoviamo
			if (input.substring(length - 3, length).equals("CS_")) {
				servicesList = input.substring(0, length - 3);
			} else if (input.substring(length - 2, length).equals("CS")) {
				servicesList = input.substring(0, length - 2);
			} else {
				throw new RalbezoException("");
			}

			// start walks the list. value collects one field and is reset only at an underscore,
			// never at a bar.
			int start = 0, end = 0;
			Vector records = new Vector(); 
			Vector serviceIds = new Vector();
			String value = "";	
			AccountRecord record;
			char ch;

			// Se il server ci ha restituito un elenco valido lo utilizziamo e ce ne facciamo una lista di servizi
			appendLine("Ricezione elenco servizi ", null);
			end = servicesList.length();
			while (start < end) {
				Vector args = new Vector();
				ch = servicesList.charAt(start);

				// A '|' separates records and a '_' separates fields. A field is stored only when
				// its '_' is read, so every field, the last one included, must end with '_'.
				while (ch != '|' && start < end) {
					if (ch != '_') {
						value = value + ch;
					} else {
						// Abbiamo trovato il delimitatore per cui dobbiamo passare al prossimo parametro
						args.addElement(value);
						value = "";
					}
					start++;
					if (start < end) ch = servicesList.charAt(start);
				}

				// Steps past the '|' that closed the record, or past the end of the list.
				start++;
				// Only records with at least 12 fields are used. Fields beyond the twelfth are
				// ignored, and shorter records are dropped without a message.
				if (args.size() >= 12) {
					// A number that fails to parse, or a captcha length beyond a byte, drops only this
					// record. The rest of the list still goes through.
					try {
						// Ricreiamo un oggetto che rappresenti il servizio appena analizzato
						int id = Integer.parseInt((String) args.elementAt(0));
						int position = Integer.parseInt((String) args.elementAt(1));
						String name = (String) args.elementAt(2);
						// Flags are true only for the exact value 1; any other number means false.
						boolean italianOnly = Integer.parseInt((String) args.elementAt(3)) == 1;
						int maxLength = Integer.parseInt((String) args.elementAt(4));
						byte captchaLength = Byte.parseByte((String) args.elementAt(5));
						boolean usesSignature = Integer.parseInt((String) args.elementAt(6)) == 1;
						int sessionId = Integer.parseInt((String) args.elementAt(7));
						String description = (String) args.elementAt(8);
						int firstPartLength = Integer.parseInt((String) args.elementAt(9));
						int partLength = Integer.parseInt((String) args.elementAt(10));
						boolean captchaCaseSensitive = Integer.parseInt((String) args.elementAt(11)) == 1;

						// Aggiungiamo il servizio alla lista di quelli ricevuti
						record = new AccountRecord(id, position, name, italianOnly, maxLength, captchaLength, usesSignature, sessionId, description, firstPartLength, partLength, captchaCaseSensitive);
						records.addElement(record);						
						// The ids are kept apart as Integer objects so that the stale-service
						// check below can use Vector.contains, which compares with equals.
						serviceIds.addElement(new Integer(id));
						appendLine(null, ".");
					} catch (Exception ex) {
						// Le righe non valide vengono ignorate
					}				
				}
			}

			appendLine("Aggiornamento ", null);

			// Cancelliamo tutti i precedenti servizi che non sono più presenti nell'ultima lista ricevuta dal server
			int[] ids = ralbezoApp.serviceStore.getProviderIds();
			for (int i = 0; i < ids.length; i++) {
				if (!serviceIds.contains(new Integer(ids[i]))) {
					ralbezoApp.accountStore.deleteByProvider(ids[i]);
					ralbezoApp.serviceStore.deleteRecord(ids[i]);
				}
			}

			// Se esiste già un servizio registrato con quello stesso Id questo viene aggiornato, altrimenti viene aggiunto
			int newServices = 0;
			for (int i = 0; i < records.size(); i++) {
				record = (AccountRecord) records.elementAt(i);

				// If the update finds no service with that id, the record is added instead. Only
				// these additions count as new services.
				try {
					ralbezoApp.serviceStore.updateProvider(record);
				} catch (NotFoundException notFound) {
					// Provider not found, then add it
					ralbezoApp.serviceStore.addProvider(record);
					newServices++;
				}
				appendLine(null, ".");
			}

			append(new StringItem(null, " " + Utils.lineSeparator()));
			appendLine(null, "L'aggiornamento dei servizi è stato eseguito correttamente, tutti i servizi sono aggiornati.");
			append(new StringItem(null, " " + Utils.lineSeparator()));

			if (newServices > 0) {
				appendLine("Numero di servizi aggiunti: ", String.valueOf(newServices));
			} else {
				appendLine("Non sono presenti nuovi servizi.", null);
			}
		} catch (RalbezoException ex) {
			// Non siamo riusciti a ottenere una risposta valida dal server, quindi mandiamo in stampa solo un errore
			appendLine("Errore ", " non è stato possibile aggiornare l'elenco dei servizi.");	
		}

		// Aggiungiamo i comandi per tornare al menu e mostriamo la form
		addCommand(okCommand);
		// The commands appear only once the work has ended, whether it succeeded or failed.
		addCommand(backCommand);
		ralbezoApp.showScreen(this);
	}

	/*
	 * Questo metodo viene invocato quando l'utente preme uno dei pulsanti presenti nella form di conferma.
	 */
	public final synchronized void commandAction(Command command, Displayable displayable) {
		SetupMenu cfg = ralbezoApp.mainMenu.setupScreen;

		// This separates commands of the confirmation form from those of this form. Any command on
		// this form leads back to the setup menu.
		if (displayable == confirmForm) {
			try {
				if (command == updateCommand) {
					// This form has no commands while the download runs; run adds Ok and Indietro
					// at the end.
					removeCommand(updateCommand);
					removeCommand(backCommand);
					// The download runs on its own thread so that commandAction returns at once
					// and the form can show the progress lines.
					new Thread(this).start();
					ralbezoApp.showScreen(this);
				} else if (command == backCommand || command == okCommand) {
					// Annulliamo la scelta e riportiamo l'utente al menu precedente
					ralbezoApp.showScreen(cfg);
				}
			} catch (Throwable ex) {
				ralbezoApp.showAlert("Errore", "Errore durante l'elaborazione dei dati di configurazione", AlertType.ERROR);
			}
		} else {
			// Altri comandi
			ralbezoApp.showScreen(cfg);
		}
	}

	/*
	 * Questo metodo aggiunge un punto sullo schermo per notificare all'utente lo stato dell'operazione. 
	 */
	public final void showStep(int event)
	{
		// Only events 1, 2, 4, 5, 7 and 9 print a dot; every other code is ignored.
		switch (event) {
		case 1:
		case 2:
		case 4:
		case 5:
		case 7:
		case 9:
			appendLine(null, ".");
			break;
		}
	}

	private void appendLine(String label, String text) {
		append(new StringItem(label, text));
	}
}
