/*
 * Edits the text of one message template, saves it through app.templateStore, then refreshes the
 * template list and shows it again. The form acts on commands only while it is the list's
 * currentScreen; anything else sends the user back to the list. Whether save updates or adds
 * depends on the concrete class. An EditContactForm rewrites the record at its contactIndex, and
 * any other subclass adds a new record.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import ralbezo.Ralbezo;

// screen used to display an individual message template
public abstract class TemplateForm extends Form
	implements CommandListener
{
	private final Command saveCommand = new Command("Salva", Command.OK, 1);
	
	// we can go back to the model list
	private final Command backCommand = new Command("Indietro", Command.BACK, 2);
	
	// field used to edit template text
	private TextField textField;
	
	private Ralbezo app;
	
	//********************************************************************************
	
	public TemplateForm(Ralbezo app, String title)
	{
		super(title);
		
		this.app = app;
		// Record.maxLength caps the field, so typed text stays within it; a longer label passed to
		// setString in load would throw IllegalArgumentException.
		textField = new TextField("Testo:", null, Record.maxLength, TextField.ANY);
		
		append(textField);
		
		addCommand(saveCommand);
		addCommand(backCommand);
	}
	
	//********************************************************************************
	
	public final void load(int templateId)
		throws RalbezoException
	{
		// Fills the field from the stored record; if getRecord throws, the field keeps its
		// previous text.
		Record template = app.templateStore.getRecord(templateId);
		
		textField.setString(template.label);
	}
	
	//********************************************************************************
	
	public synchronized void commandAction(Command command, Displayable screen)
	{
		ModelListScreen modelList = app.mainMenu.setupScreen.templates;
		
		if (screen == modelList.currentScreen)
		{
			try
			{
				if (command == saveCommand)
				{
					String text = textField.getString();
					
					try
					{
						// Null or empty text becomes a warning, and nothing is written to the
						// store.
						if (text == null || text.equals(""))
							throw new RalbezoException("Il campo testo non può essere vuoto");
						
						int templateId = -1;
						
						if (this instanceof EditContactForm)
						{
							templateId = ((EditContactForm)this).contactIndex;
							
							Record template = app.templateStore.getRecord(templateId);
							
							template.label = text;
							
							app.templateStore.updateRecord(template);
						}
						else
						{
							Record template = new Record(0, text);
							
							templateId = app.templateStore.addRecord(template);
						}
						
						// templateId is either the edited record's id or the id addRecord
						// returned, so the saved template's id is handed to loadModels.
						modelList.loadModels(templateId);
						
						app.showAlert("Informazione", "Modello salvato correttamente", AlertType.INFO, modelList);
					}
					catch (RalbezoException e)
					{
						app.showAlert("Attenzione", e.toString(), AlertType.WARNING);
					}
				}
				else if (command == EditContactForm.deleteCommand)
					modelList.deleteSelected();
				else if (command == backCommand)
					app.showScreen(modelList);
			}
			catch (Throwable e)
			{
				// Any other Throwable, including one from a delete, gives an error alert that
				// returns to the list.
				app.showAlert("Errore", "Errore durante l'elaborazione dei modelli", AlertType.ERROR, modelList);
			}
		}
		else
			app.showScreen(modelList);
	}
}
