/*
 * Lists the service providers from app.serviceStore by name and, on selection, opens a NewAction
 * form for a new account tied to the chosen provider. reload fills serviceIds and the visible
 * items together, so a list index maps straight to a provider id through serviceIdAt.
 * commandAction refuses a second account for the restricted providers and reports problems as
 * alerts. On unknown screens or errors it falls back to the account list.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import ralbezo.Ralbezo;

// screen used to choose a service provider owning the new account
public final class ServiceChooser extends List
	implements CommandListener
{
	private final Command okCommand = new Command("Ok", Command.OK, 1);
	
	// we can go back to the account list
	private final Command backCommand = new Command("Indietro", Command.BACK, 2);
	
	// provider ids of the listed services (used to set the new account's provider)
	private int[] serviceIds;
	
	public Ralbezo app;
	
	//********************************************************************************
	
	public ServiceChooser(Ralbezo app)
		throws RalbezoException
	{
		super("Scegli il servizio", List.IMPLICIT);
		
		this.app = app;
		
		reload(0);
		
		addCommand(okCommand);
		addCommand(backCommand);
	}
		
	//********************************************************************************
	
	private synchronized int serviceIdAt(int index)
	{
		// Returns -1 for an out-of-range index; getSelectedIndex gives -1 when the list is empty
		// or nothing is selected, so those cases also yield -1.
		if (serviceIds != null && index >= 0 && index < serviceIds.length)
			return serviceIds[index];
		
		return -1;
	}
	
	//********************************************************************************
	
	private synchronized int selectedServiceId()
	{
		return serviceIdAt(getSelectedIndex());
	}
	
	//********************************************************************************
	
	private synchronized int reload(int selectedId)
		throws RalbezoException
	{
		int i, len;
		
		// Deleting index 0 once per original item empties the list whatever its size, because the
		// remaining items shift down after each delete.
		for (i = 0, len = size(); i < len; i++)
			delete(0);
		
		serviceIds = app.serviceStore.getProviderIds();
		
		if ((len = serviceIds.length) > 0)
		{
			AccountRecord record;
			int itemIndex = 0;
			
			for (i = 0; i < len; ++i)
			{
				record = app.serviceStore.getProvider(serviceIds[i]);
				
				// Each provider is listed by its name.
				append(record.name, null);
				
				// If selectedId matches no provider, item 0 stays selected; the constructor passes
				// 0.
				if (serviceIds[i] == selectedId)
					itemIndex = i;
			}
			
			setSelectedIndex(itemIndex, true);
		}
		
		// Returns the number of providers listed; zero leaves the list empty with no selection
		// set.
		return len;
	}
	
	//********************************************************************************
	
	public final synchronized void commandAction(Command command, Displayable screen)
	{
		AccountListScreen accounts = app.mainMenu.setupScreen.accounts;
		
		if (screen == this)
		{
			try
			{
				if (command == SELECT_COMMAND || command == okCommand)
				{
					int providerId = selectedServiceId();
					
					try
					{
						// -1 comes from an empty list or no selection. In the check below,
						// provider 15 gives 15/10 = 1 and is refused when it already has an
						// account, while 25 gives 2 and passes.
						if (providerId == -1)
							throw new RalbezoException("Devi selezionare un servizio per poter creare l'account");
						
						// only one account may exist for service 1, service 10 and services 10-19
						if ((providerId == 1 && app.accountStore.hasAccountsFor(providerId)) ||
							(providerId == 10 && app.accountStore.hasAccountsFor(providerId)) ||
							(providerId/10 == 1 && app.accountStore.hasAccountsFor(providerId)))
							throw new RalbezoException("Esiste già un account di questo tipo, non ne puoi creare un altro");
						
						// The new form is kept in accounts.editForm, where the account list screen
						// can reach it.
						accounts.editForm = new NewAction(app, providerId);
						app.showScreen(accounts.editForm);
					}
					catch (RalbezoException e)
					{
						// Validation failures raise a warning alert with no return screen passed.
						// Any other Throwable falls to the outer catch, which returns to the
						// account list.
						app.showAlert("Attenzione", e.toString(), AlertType.WARNING);
					}
				}
				else if (command == backCommand)
					app.showScreen(accounts);
			}
			catch (Throwable e)
			{
				app.showAlert("Errore", "Errore durante l'elaborazione degli account", AlertType.ERROR, accounts);
			}
		}
		else
			app.showScreen(accounts);
	}
}
