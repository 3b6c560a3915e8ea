package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.Ticker;

import ralbezo.Ralbezo;

// screen used to display the messages we have sent
public final class SentMessages extends List
	implements CommandListener, Runnable
{
	/**
	 * The view and delete commands are present only while the sent log holds messages; reload
	 * removes them and adds them back.
	 */
	private final Command viewCommand = new Command("Visualizza", Command.OK, 1);
	private final Command deleteCommand = new Command("Cancella", Command.SCREEN, 2);
	
	// we can go back to the main menu
	private final Command backCommand = new Command("Indietro", Command.BACK, 3);
	
	// record ids of the listed messages (used to load message details from the store)
	private long[] ids;
	
	public Ralbezo app;
	
	// form used to display message details
	private MessageSentForm detailForm;
	
	/**
	 * The record id to reselect once run() has refilled the list. It is written by reload just
	 * before the thread starts.
	 */
	private int selectedId;
	
	// record id of the message shown in the detail form
	private long pendingId;
	
	//********************************************************************************
	
	public SentMessages(Ralbezo app)
		throws RalbezoException
	{
		// In an IMPLICIT list, choosing an item fires SELECT_COMMAND, which is handled the same as
		// viewCommand.
		super("Messaggi inviati", List.IMPLICIT);
		
		this.app = app;
		
		// Initial fill. If no stored id equals 0, the first item ends up selected.
		reload(0);
		addCommand(backCommand);
	}
	
	//********************************************************************************
	
	private synchronized long recordIdAt(int index)
	{
		// Returns -1 for any index outside ids. This covers the -1 from getSelectedIndex on an
		// empty list, and the time before run() has loaded ids.
		if (ids != null && index >= 0 && index < ids.length)
			return ids[index];
		
		return -1;
	}
	
	//********************************************************************************
	
	private synchronized long selectedRecordId()
	{
		return recordIdAt(getSelectedIndex());
	}
	
	//********************************************************************************
	
	private synchronized boolean reload(int selectedId)
		throws RalbezoException
	{
		// Removing a command that was never added has no effect, so starting from no commands is
		// always allowed.
		removeCommand(viewCommand);
		removeCommand(deleteCommand);
		
		int len;
		
		// Deleting index 0 size() times empties the list, because each deletion shifts the later
		// items down.
		for (len = size(); len > 0; --len)
			delete(0);
		
		// we cannot access the list if there are no messages
		boolean empty;
		
		if (!(empty = app.sentLogStore.isEmpty()))
		{
			addCommand(viewCommand);
			addCommand(deleteCommand);
			setTicker(null);
		}
		else
			setTicker(new Ticker("Non ci sono SMS inviati."));
		
		// selectedId must be set before the thread starts, because run() reads it. Items appear
		// only after reload has returned.
		this.selectedId = selectedId;
		new Thread(this).start();
		
		// True means the log holds no messages.
		return empty;
	}
	
	//********************************************************************************
	
	public final synchronized void run()
	{
		// A fill started before a later reload may run after it, so each fill empties the list first.
		for (int len = size(); len > 0; --len)
			delete(0);
		
		// A store error stops the fill without notice. Items already appended stay in the list.
		try
		{
			// load the list of message ids
			ids = app.sentLogStore.getIds();
			
			int len;
			
			if ((len = ids.length) > 0)
			{
				SmsRecord record;
				
				int itemIndex = 0;
				int textLen;
				
				for (int i = 0; i < len; ++i)
				{
					record = app.sentLogStore.getRecord(ids[i]);
					
					// Texts shorter than previewLength are shown whole. Longer texts are cut, e.g.
					// 25 characters become the first 20 plus " ...". A text of exactly 20
					// characters also gets the suffix. Items are numbered from 1.
					textLen = record.text.length();
					
					// only display the beginning of the sms text
					append((i + 1) + " - " +
						(textLen < SmsRecord.previewLength ?
						record.text : (record.text.substring(0, SmsRecord.previewLength) + " ...")), null);
					
					// If no id matches, itemIndex stays 0 and the first item is selected.
					if (ids[i] == selectedId)
						itemIndex = i;
				}
				
				setSelectedIndex(itemIndex, true);
				setTicker(null);
			}
		}
		catch (RalbezoException e)
		{
		}
	}
	
	//********************************************************************************
	
	private void deleteSelected()
		throws RalbezoException
	{
		long recordId = selectedRecordId();
		
		app.sentLogStore.deleteRecord(recordId);
		
		// -1 is the same value recordIdAt returns when there is no record.
		reload(-1);
		
		app.showAlert("Informazione", "Messaggio cancellato correttamente", AlertType.INFO);
	}
	
	//********************************************************************************
	
	public final synchronized void commandAction(Command command, Displayable screen)
	{
		MainMenu mainMenu = app.mainMenu;
		
		// Events come either from this list or from detailForm. Events from any other screen go
		// back to the main menu.
		if (screen == this)
		{
			try
			{
				if (command == SELECT_COMMAND || command == viewCommand)
				{
					long recordId = selectedRecordId();
					
					// -1 means nothing is selected or the ids are not loaded yet, so the list is
					// simply shown again.
					if (recordId == -1)
						app.showScreen(this);
					else
					{
						// save the current selected record
						pendingId = recordId;
						
						SmsRecord record = app.sentLogStore.getRecord(recordId);
						
						// get the name of the account used, if found
						String accountName = null;
						
						// A failed account lookup is ignored, and the form then gets a null
						// account name.
						try
						{
							accountName = app.accountStore.getAccount(record.accountId).name;
						}
						catch (Exception e)
						{
						}
						
						// get the contact name associated with the message, if found
						String contactName = null;
						
						// The contact name is looked up only when isAddressBookEnabled() is true.
						if (app.settingsStore.isAddressBookEnabled())
						{						
							try
							{
								int contactId = app.contactStore.findIdByNumber(record.recipient);
								
								ModelHeader contactRecord = app.contactStore.getContact(contactId);
								
								if (contactRecord != null)
									contactName = contactRecord.name;
							}
							catch (Exception e)
							{
							}
						}
						
						// detailForm is kept so that later events can be matched against it by
						// screen identity.
						detailForm = new MessageSentForm(record, accountName, contactName);
						
						app.showScreen(detailForm, this);
					}
				}
				else if (command == deleteCommand)
					deleteSelected();
				else if (command == backCommand)
					app.showScreen(mainMenu);
			}
			catch (Throwable e)
			{
				app.showAlert("Errore", "Errore durante l'elaborazione dei dati della rubrica", AlertType.ERROR, mainMenu);
			}
		}
		else if (screen == detailForm)
		{
			// pendingId, not the list selection, identifies the message shown in the form.
			if (command == MessageSentForm.forwardCommand || command == MessageSentForm.resendCommand)
			{
				try
				{
					// load the message text from the database
					SmsRecord record = app.sentLogStore.getRecord(pendingId);
					
					// A null or empty text counts as a failure and returns to the list.
					if (record.text == null || record.text.equals(""))
						throw new RalbezoException();
					else
					{
						// set the recipient, and add it to the recent contacts if needed
						if (command == MessageSentForm.resendCommand)
						{
							// Resend copies the recipient and accountId, while forward clears the
							// number so that only the text is carried over. A failure to record the
							// recent contact is ignored.
							if (app.settingsStore.isAddressBookEnabled())
							{						
								try
								{
									int contactId = app.contactStore.findIdByNumber(record.recipient);
									
									app.recentContactsStore.addRecent(contactId);
								}
								catch (Exception e)
								{
								}
							}
							
							mainMenu.lastNumber = record.recipient;
							mainMenu.lastAccountId = record.accountId;
						}
						else
							mainMenu.lastNumber = null;
						
						mainMenu.lastText = record.text;
						
						// the message will be loaded in the new message screen
						mainMenu.newMessageScreen = new ComposeForm(app);
						
						app.showScreen(mainMenu.newMessageScreen);
					}
				}
				catch (RalbezoException e)
				{
					app.showScreen(this);
				}
			}
			else if (command == MessageSentForm.deleteCommand)
			{
				try
				{
					// Deletion acts on the list's current selection.
					deleteSelected();
				}
				catch (Throwable e)
				{
					app.showAlert("Errore", "Errore durante l'elaborazione dei dati della rubrica", AlertType.ERROR, mainMenu);
				}
			}
			else
				app.showScreen(this);
		}
		else
			app.showScreen(mainMenu);
	}
}
