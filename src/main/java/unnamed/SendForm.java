/*
 * Sends one pending message per run and writes every outcome onto the form as appended text items.
 * run posts requestBody through HttpSender or ServerRequest, falling back to HTTP when
 * ServerRequest fails with code 2, then reduces the reply or the failure to a numeric statusCode.
 * That code leads to a captcha screen (100), to counting and logging the sent message (20, 21), or
 * to an error message. A captcha command rebuilds requestBody from the imageId and imageTime saved
 * from the last 100 reply, clears the form and starts run again on a new thread. showStep turns
 * numbered connection stages into label, OK and KO lines.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import ralbezo.Ralbezo;

// Shows the progress and the result of sending a message, and handles the captcha screen
public final class SendForm extends Form implements Runnable, CommandListener, Navigator {
  /**
   * Leaves for the main menu after clearing the menu's stored last text and number.
   */
  private final Command menuCommand = new Command("Menu",Command.OK,1);
  private final Command backCommand=new Command("Indietro",Command.BACK,2);

  private Ralbezo ralbezo;
  /**
   * Sending account, looked up by message.accountId. After a successful send its counters and
   * timestamp are changed and saved, and an alias in the reply replaces its alias.
   */
  private ServiceRecord account;
  /**
   * Created only when a reply has status 100; commandAction tells captcha events apart from this
   * form's own by comparing the displayable with it.
   */
  private CaptchaForm captchaForm;
  private PendingMessage message;
  /**
   * Copied from the serial of the status 100 reply and sent back with the captcha answer.
   */
  private long imageTime;
  /**
   * Copied from the text of the status 100 reply; rebuildBody needs it, so a captcha command only
   * works after such a reply.
   */
  private String imageId;
  /**
   * Body that run posts. It starts as the message send request and is replaced by a captcha
   * request on each captcha command, so later runs send the answer instead of the message.
   */
  private String requestBody;
  
  
  /**
   * The request body is built once here. The message is kept for the SMS count and the sent log
   * after a successful send.
   */
  public SendForm(Ralbezo ralbezo, PendingMessage message) throws RalbezoException {
    super("");
    this.ralbezo=ralbezo;
    this.requestBody=Utils.buildSendUrl(ralbezo, message);
    
    account=ralbezo.accountStore.getAccount(message.accountId);
    this.message=message;
    addCommand(backCommand);
    addCommand(menuCommand);
  }

  /**
   * Replaces the posted body with a captcha request built from the entered code and from the image
   * id and time of the last status 100 reply.
   */
  private void rebuildBody(String captcha) {
    requestBody=Utils.buildCaptchaUrl(captcha,imageId,imageTime);
  }

  /**
   * Runs on its own thread; commandAction starts a new one for each captcha retry. Every outcome,
   * network failure included, becomes a statusCode in sr before anything is shown.
   */
  public final void run() {
    ServerResponse sr = new ServerResponse();
    boolean useHttp= ralbezo.settingsStore.isHttpConnection();
    try {
      String resp = null;
      if (useHttp) {
        HttpSender sender = new HttpSender(ralbezo,this);
        resp = sender.send(requestBody);
      } else {
        try {
          ServerRequest request = new ServerRequest(ralbezo, this);
          resp = request.sendRequest(requestBody);
        } catch (RalbezoException se1) {
          // Only code 2 switches to HTTP. Any other code is wrapped in a new RalbezoException and
          // handled by the mapping below.
          if (se1.code != 2)
            throw new RalbezoException(se1);
          // Fall back to HTTP when the other connection cannot be opened
          showItem(null,"Utilizzo la connessione HTTP");
          HttpSender sender = new HttpSender(ralbezo, this);
          resp = sender.send(requestBody);
        }
      }
      sr.parse(resp);
    } catch (RalbezoException se2) {
      // Transport failures are mapped onto server status codes so that one switch can report them.
      // As HttpSender uses them, code 1 (permission refused) becomes 12, code 2 (open or write
      // failure) becomes 10, and code 3 (read failure) becomes 14.
      switch (se2.code) {
      case 1:
        sr.statusCode = 12;
        break;
      case 2:
        sr.statusCode = 10;
        break;
      case 3:
        sr.statusCode = 14;
        break;
      }
    } catch (Exception ex) {
      // Any other exception, including one from sr.parse, is reported with status 42.
      sr.statusCode = 42;
    }
    showItem("Esito: ",null);

if (sr.statusCode == 100) {
      // The server asks for a captcha image
      showItem(null, "Ricevuta immagine" + Utils.lineSeparator());
      // In a captcha reply, the text field carries the image id and serial carries its time.
      imageId = sr.text;
      imageTime = sr.serial;
      byte length;
      boolean caseSensitive;
// The captcha length and case rule come from the account's provider. If the lookup fails, 5
// characters and case-sensitive are assumed.
try {
        AccountRecord account2 = ralbezo.serviceStore.getProvider(account.providerId);
        length=account2.captchaLength;
        caseSensitive=account2.captchaCaseSensitive;
      } catch(RalbezoException e){
        length=5;
        caseSensitive=true;}
      try {
          // The image comes from sr.payload. On a RalbezoException from creating or showing
          // CaptchaForm, a warning title and error lines are written and the run ends.
          captchaForm = new CaptchaForm(sr.payload,length,caseSensitive);
          ralbezo.showScreen(captchaForm, this);
      } catch (RalbezoException pe) {
    setTitle("Attenzione");
          showItem(Utils.lineSeparator()+"ERRORE","Il cellulare non \u00e8 in grado di visualizzare l'immagine di controllo."+Utils.lineSeparator());
          return;
      }
     
    } else {
      // Error statuses keep bShowAlert true and set only alertMessage; the success statuses 20 and
      // 21 clear it and write their own lines.
      String alertTitle="";
      String alertMessage="";
      boolean bShowAlert = true;
      switch (sr.statusCode) {
        case 10:
          alertMessage = "Non \u00e8 stato possibile inviare i dati al server di Textora, controlla che i tuoi parametri di connessione siano corretti utilizzando il test della connessione che si trova in: \"Setup -> Test connessione\"";
          break;
        case 12:
          alertMessage = "Impossibile connettersi al server, devi autorizzare Textora a spedire dati sulla rete.";
          break;
        case 13:
          alertMessage = "Al momento ci sono problemi sui server di Textora, il server verr\u00e0 ripristinato al pi\u00f9 presto. Per avere aggiornamenti controlla il forum.";
          break;
        case 14:
          alertMessage = "Il tempo a disposizione per leggere una risposta dal server \u00e8 scaduto, assicurati che i tuoi parametri di connessione siano corretti utilizzando \"Setup -> Test connessione\". Se i parametri sono corretti il messaggio potrebbe non essere arrivato a destinazione.";
          break;
        case 15:
          alertMessage= "Si sono verificati degli errori di comunicazione tra il cellulare e il server di Textora, il messaggio potrebbe non essere arrivato a destinazione.";
          break;
        case 20:
        case 21:
          bShowAlert=false;
          alertTitle="Messaggio spedito";
          showItem(null, "OK"+ Utils.lineSeparator());
          if (sr.hasRemainingSms()) {
            showItem("SMS rimanenti: ",null);
            showItem(null,String.valueOf(sr.remainingSms));
            showItem(null," "+Utils.lineSeparator());

          }
          // Status 20 confirms an SMS and 21 confirms a mail carrying the message; both are
          // counted and logged the same way.
          if (sr.statusCode == 20)
            showNote("Messaggio spedito correttamente.", true);
          else
            showNote("La mail contenente il messaggio \u00e8 stata spedita correttamente.", true);
          // Number of SMS needed for the text
          byte smsCount=1;
          try{
            AccountRecord account2 = ralbezo.serviceStore.getProvider(account.providerId);
            // The first part holds firstPartLength characters and each further part holds
            // partLength. With 160 and 153, 320 characters give 2 + (320-160-1)/153 = 3 parts, and
            // 313 characters give 2. Any exception here leaves the count at 1.
            int len = message.text.length(); int quota=account2.firstPartLength; int singleQuota=account2.partLength;
            if (len > quota)
              smsCount=(byte)(2+(len-quota-1)/singleQuota); }
          catch(Exception e){smsCount=1;}
          // The global total is updated outside the account try block, so it is counted even if
          // the account update below fails.
          ralbezo.settingsStore.setTotalSent(ralbezo.settingsStore.getTotalSent() + smsCount);
          // The daily counter restarts on a new day
          try    {
          // Both times are split into year, month and day in the default Calendar time zone; only
          // the calendar date is compared, not a 24-hour span.
          long accountTime=account.timestamp;long now = new Date().getTime();
            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();

            calendar1.setTime(new Date(now));
            calendar2.setTime(new Date(accountTime));
    boolean sameDay = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
    calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
    calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);

            // On a new day, todaySent restarts from this message's parts and timestamp moves to
            // now; on the same day, timestamp is left as it was.
            if (sameDay)
                account.todaySent+=smsCount;
            else
                {account.todaySent=smsCount;
                account.timestamp=new Date().getTime(); }
            account.totalSent+=smsCount;
            ralbezo.accountStore.updateAccount(account);
          } catch (RalbezoException e) {}

        try{
            // A limit of 0 turns the sent log off.
            int sentLimit = ralbezo.settingsStore.getSentSavingLimit();
            if (sentLimit != 0) {
              SmsRecord last = new SmsRecord(new Date().getTime(),
                                             message.recipient,
                                             message.text, message.accountId);
              // Once the log holds sentLimit entries, the entry whose id is last in getIds() is
              // overwritten, so the store stops growing.
              if (ralbezo.sentLogStore.size() >= sentLimit) {
                long ids[] = ralbezo.sentLogStore.getIds();
                long id = ids[ids.length - 1];
                ralbezo.sentLogStore.updateRecord(id, last);
              } else
                ralbezo.sentLogStore.addRecord(last);
        }
        } catch (RalbezoException e) {}
          // Success skips the error lines but still reaches the title, alias and notice handling
          // after the switch.
          break;
        case 30:
          alertMessage = "Per spedire SMS con questo servizio devi acquistare un pacchetto di SMS dal sito: http://www.textora.example";
          break;
        case 31:
          alertMessage = "Il tuo credito \u00e8 esaurito, non hai pi\u00f9 SMS a disposizione, acquista un nuovo pacchetto di SMS dal sito: http://www.textora.example";
          break;
        case 32:
          alertMessage = "Per poter inviare SMS con mittente personalizzato devi inserire sul sito il numero di telefono che vuoi utilizzare come mittente.";
          break;
        case 33:
          alertMessage = "Per poter inviare SMS con mittente personalizzato devi inserire sul sito il codice di conferma che \u00e8 stato inviato al numero che hai scelto di utilizzare.";
          break;
        case 34:
          alertMessage = "Il servizio \u00e8 in manutenzione per qualche minuto, sar\u00e0 presto nuovamente disponibile, ci scusiamo per l'inconveniente.";
          break;
        case 35:
          alertMessage = "Gli SMS che hai acquistato sono al momento sospesi perch\u00e8 hai inserito dei dati falsi per la fatturazione, per altre informazioni entra nella tua area riservata sul sito.";
          break;
        case 36:
          alertMessage = "L'invio di SMS a pagamento \u00e8 stato sospeso entra nella tua area riservata sul sito per avere ulteriori informazioni.";
          break;
        case 40:
          alertMessage = "Impossibile utilizzare il servizio, i dati inviati sono incorretti, potrebbe essersi verificato un errore nella comunicazione.";
          break;
        case 41:
          alertMessage = "Stai cercando di utilizzare un servizio che non \u00e8 pi\u00f9 supportato, aggiorna la lista dei servizi.";
          break;
        case 42:
          alertMessage = "Il sito dell'operatore non permette in questo momento di inviare messaggi, verifica con il PC se il servizio funziona correttamente, riprova pi\u00f9 tardi oppure utilizza un altro servizio.";
          break;
        case 43:
          alertMessage = "Il sito dell'operatore non permette in questo momento di inviare messaggi, verifica con il PC se il servizio funziona correttamente, riprova pi\u00f9 tardi oppure utilizza un altro servizio.";
          break;
        case 53:
          alertMessage = "La versione che stai utilizzando non \u00e8 pi\u00f9 supportata, aggiorna Textora da:http://www.textora.example";
          break;
        case 54:
          alertMessage = "Il servizio per questo operatore \u00e8 temporaneamente sospeso per manutenzione, sar\u00e0 presto nuovamente disponibile. Per avere aggiornamenti controlla il forum.";
          break;
        case 55:
          alertMessage = "Il servizio Textora \u00e8 cambiato, per maggiori informazioni e per le novit\u00e0 sul servizio visita il sito: http://www.textora.example";
          break;
        case 56:
          alertMessage = "Il servizio che hai scelto non \u00e8 ancora disponibile, visita il sito http://www.textora.example e il forum per avere maggiori informazioni. Al momento per spedire SMS puoi utilizzare gli altri servizi.";
          break;
        case 60:
          alertMessage = "Lo username o la password che ha inserito per il servizio scelto sono sbagliati.";
          break;
        case 61:
          alertMessage = "Sono stati esauriti i messaggi giornalieri a disposizione per questo account.";
          break;
        case 62:
          alertMessage = "Con il servizio scelto \u00e8 possibile inviare messaggi solamente a numeri Vodafone.";
          break;
        case 63:
          alertMessage = "Nel campo username devi inserire l'indirizzo e-mail completo inserendo anche il dominio.";
          break;
        case 64:
          alertMessage = "Stai cercando di spedire un messaggio ad un numero di telefono non valido.";
          break;
        case 66:
          alertMessage = "Lo username o la password che hai inserito in: \"Setup -> Login su Textora\" sono sbagliati, per utilizzare il servizio ti devi registrare al sito: http://www.textora.example";
          break;
        case 67:
          alertMessage = "Non \u00e8 stato possibile spedire il messaggio, il testo inviato \u00e8 troppo lungo, aggiorna la lista dei servizi.";
          break;
        case 68:
          alertMessage = "Non hai a disposizione abbastanza crediti per poter spedire un SMS con questo servizio.";
          break;
        case 69:
          alertMessage = "L'indirizzo e-mail che hai impostato per questo account non \u00e8 corretto.";
          break;
        case 70:
          alertMessage = "Non hai completato correttamente la registrazione sul sito che offre gli SMS gratuiti, collegati al sito del servizio e completa la registrazione.";
          break;
        case 71:
          alertMessage = "Con il servizio scelto \u00e8 possibile inviare messaggi solamente a numeri Tim.";
          break;
        case 72:
          alertMessage = "Con il servizio scelto non \u00e8 possibile inviare SMS a numeri internazionali. Aggiorna la lista dei servizi.";
          break;
        case 73:
          alertMessage = "Il numero impostato come mittente per il servizio Vodafone.it non \u00e8 valido. Nel campo \"mittente\" devi inserire un numero della vodafone che hai registrato con il tuo account sul sito www.190.it l'opzione serve solamente nel caso in cui sul tuo account siano associati pi\u00f9 numeri di telefono.";
          break;
        case 74:
          alertMessage = "Il numero impostato a cui spedire la copia del messaggio non \u00e8 valido.";
          break;
        case 90:
          alertMessage = "Per evitare abusi non \u00e8 possibile spedire messaggi da una connessione fissa (es. un emulatore per PC oppure con il telefono collegato al PC).";
          break;
        case 91:
          alertMessage = "Il tuo account \u00e8 stato disabilitato perch\u00e9 hai abusato del servizio, leggi le condizioni generali.";
          break;
        // Captcha errors
        case 101:
          alertMessage = "I caratteri inseriti non corrispondono all'immagine che \u00e8 stata visualizzata.";
          break;
        case 102:
          alertMessage = "E' scaduto il tempo a disposizione per inserire i caratteri corrispondenti all'immagine.";
          break;
        case 103:
          alertMessage = "E' stato superato il numero massimo di tentativi per l'inserimento dei caratteri corrispondenti all'immagine.";
          break;
        case 104:
          alertMessage = "Si \u00e8 verificato un errore, non \u00e8 stato possibile completare l'invio del messaggio.";
          break;
        // Any status not listed above shows the generic message about an unreadable server reply.
        default:
          alertMessage = "Non \u00e8 stato possibile interpretare la risposta del server, per risolvere il problema installa l'ultima versione disponibile di Textora dal sito: http://www.textora.example";
          break;
      }
      // Errors append an ERROR line and the message and take the title Attenzione; success keeps
      // the title Messaggio spedito.
      if (bShowAlert) {
    alertTitle="Attenzione";
        showItem(null,"ERRORE"+ Utils.lineSeparator());
        showItem(Utils.lineSeparator()+"SMS non spedito:", alertMessage + Utils.lineSeparator());
    }
  setTitle(alertTitle);
    try {
      // A non-null text in the reply replaces the account alias and is saved, after errors as well
      // as after success.
      String newAlias = sr.text;
      if (newAlias != null) {
          account.alias = newAlias; ralbezo.accountStore.updateAccount(account);
      }
    } catch (RalbezoException ex1) {}

  // Notices sent by the server
  if (sr.flagBit0)
    showNote("E' disponibile una nuova versione di Textora, visita il sito: http://www.textora.example", false);
  if (sr.flagBit1)
    showNote("Ci sono delle importanti novit\u00e0 riguardo a Textora, visita il sito: http://www.textora.example", false);
  if (sr.flagBit2)
    showNote("C'\u00e8 un regalo che ti aspetta, visita il sito: http://www.textora.example ed entra nella tua Area Riservata", false);
  // A free-text extra from the server is shown after the fixed notices when hasExtra is true.
  if (sr.hasExtra())
    showNote(sr.extra,false);
  }
 
}
  /**
   * Steps 1, 4 and 7 print the labels for permissions, connection and sending data. Steps 2, 5 and
   * 9 print OK after a label, and steps 3, 6 and 8 print KO. Any other number prints nothing.
   */
  public final void showStep(int step) {
    String ok = "OK" + Utils.lineSeparator();
    String ko = "KO" + Utils.lineSeparator();
    switch (step) {
      case 1:
        showItem("Autorizzazioni: ", null);
        break;
      case 2:
        showItem(null, ok);
        break;
      case 3:
        showItem(null, ko);
        break;
      case 4:
        showItem("Connessione: ", null);
        break;
      case 5:
        showItem(null, ok);
        break;
      case 6:
        showItem(null, ko);
        break;
      case 7:
        showItem("Invio dati: ", null);
        break;
      case 8:
        showItem(null, ko);
        break;
      case 9:
        showItem(null, ok);
        break;
    }
  }

  /**
   * Appends one text item; the form only grows until commandAction clears it for a captcha retry.
   */
  private void showItem(String title, String text) {
    append(new StringItem(title, text));
  }

  /**
   * Wraps the note in blank spacer lines. With title set, the text becomes the item's label
   * instead of its body.
   */
  private void showNote(String text, boolean title) {
    append(new StringItem(null, " " + Utils.lineSeparator()));
    if (title)
      append(new StringItem(text, null));
    else
      append(new StringItem(null, text));
    append(new StringItem(null," "+Utils.lineSeparator()));
  }

  /**
   * Synchronized, so command events are handled one at a time. Events from this form leave the
   * screen, events from captchaForm may start another run, and any other displayable leads to the
   * main menu. Any Throwable becomes an error alert.
   */
  public final synchronized void commandAction(Command c, Displayable d) {
    if (d == this) {
      try {
      if      (c == menuCommand){
        ralbezo.mainMenu.lastText=null;
        ralbezo.mainMenu.lastNumber=null;
        ralbezo.showScreen(ralbezo.mainMenu);}
        else if (c == backCommand) {
          ralbezo.showScreen( ralbezo.mainMenu.newMessageScreen.getMessageBox());}
      } catch(Throwable t){ ralbezo.showAlert("Errore", "Errore", AlertType.ERROR, ralbezo.mainMenu.newMessageScreen); }

    }
 else if (d == captchaForm) {
      try{
      if (c == CaptchaForm.sendCommand) {
    String code = captchaForm.getCode();
          // The provider lookup sits outside the inner try, so its failure reaches the outer catch
          // and shows the generic error alert.
          AccountRecord rinfo =
              ralbezo.serviceStore.getProvider(account.providerId);
          try {
          	// A code that is null, empty or only spaces is refused before any network use.
          	if (code==null||code.trim().equals(""))
          		throw new RalbezoException("Il codice non pu\u00f2 essere vuoto");
          	// A captchaLength of -1 turns the length check off; with a length of 5, entering abc
          	// is refused.
          	if (rinfo.captchaLength!=-1&&code.length()!=rinfo.captchaLength)
              throw new RalbezoException("La lunghezza del codice inserito non corrisponde a quella dell'immagine");
            rebuildBody(code);
            // The count is taken first because each delete(0) shrinks the form; removing index 0
            // that many times empties it, so the new run writes onto a blank form.
            int items=size();
            for (int i=0;i<items;i++)
              delete(0);
            // The form is shown before the thread starts, so run appends its progress to the
            // visible screen.
            ralbezo.showScreen(this);
            (new Thread(this)).start();
          }  catch (RalbezoException pe) {
                                // A refused code shows a warning, and no new run is started.
                                ralbezo.showAlert("Attenzione", pe.toString(), AlertType.WARNING, captchaForm, this);
          }
      } if (c == CaptchaForm.reloadCommand) {
            // Ask the server for a new image
            rebuildBody("NEWIMAGE");
            int items=size();
            for (int i=0;i<items;i++)
              delete(0);
            ralbezo.showScreen(this);
            (new Thread(this)).start();
      } else if (c == CaptchaForm.backCommand) {
          // Leaving the captcha returns to the message box without sending.
          ralbezo.showScreen( ralbezo.mainMenu.newMessageScreen.getMessageBox());}
      } catch(Throwable t){ ralbezo.showAlert("Errore", "Errore", AlertType.ERROR, ralbezo.mainMenu.newMessageScreen.getMessageBox()); }

    } else
      ralbezo.showScreen(ralbezo.mainMenu);
  }
}
