/*
 * Shows the stored models as a list and turns its commands into opening an edit or new form,
 * deleting, reordering, or going back to the setup menu. loadModels refreshes the list through the
 * parent class, then rebuilds the offered commands from the count it returns. For that reason
 * every change to the template store is followed by a reload. currentScreen holds the form opened
 * by the last command and is cleared at the start of each command.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

import ralbezo.Ralbezo;

public final class ModelListScreen extends ModelList implements CommandListener {

    private final Command editCommand = new Command("Modifica", Command.OK, 1);
    private final Command deleteCommand = new Command("Cancella", Command.SCREEN, 2);
    private final Command newCommand = new Command("Aggiungi", Command.SCREEN, 3);
    private final Command backCommand = new Command("Indietro", Command.BACK, 4);
    private final Command moveUpCommand = new Command("Sposta su", Command.SCREEN, 5);
    private final Command moveDownCommand = new Command("Sposta giù", Command.SCREEN, 6);
    public TemplateForm currentScreen;

    public ModelListScreen(Ralbezo ralbezo) throws RalbezoException {
        super(ralbezo);
        // The -1 is the same value deleteSelected passes after a delete, used here for the first
        // load.
        loadModels(-1);
        this.addCommand(newCommand);
        this.addCommand(backCommand);
    }

    /**
     * The four item commands are removed first so a reload never adds them twice. Edit and delete
     * come back for one or more models, and the move commands only for two or more. With zero
     * models a ticker takes their place, and the count from the parent is returned.
     */
    public final synchronized int loadModels(int selectedId) throws RalbezoException {
        this.removeCommand(editCommand);
        this.removeCommand(deleteCommand);
        this.removeCommand(moveUpCommand);
        this.removeCommand(moveDownCommand);
        int n;
        if ((n = super.loadModels(selectedId)) > 0) {
            this.addCommand(editCommand);
            this.addCommand(deleteCommand);
            if (n > 1) {
                this.addCommand(moveUpCommand);
                this.addCommand(moveDownCommand);
            }
            this.setTicker(null);
        } else {
            Ticker ticker = new Ticker("Non ci sono modelli salvati.");
            this.setTicker(ticker);
        }
        return n;
    }

    public final void deleteSelected() throws RalbezoException {
        int selectedTemplateId = this.getSelectedModelId();
        IntKeyRecordStore templateStore = super.ralbezo.templateStore;
        // The selected model is addressed by its id, not its list index, and the list is reloaded
        // right after so it matches the store.
        templateStore.deleteRecord(selectedTemplateId);
        loadModels(-1);
        super.ralbezo.showAlert("Informazione", "Modello cancellato correttamente", AlertType.INFO);
    }

    private void clearCurrentScreen() {
        currentScreen = null;
    }

    public final synchronized void commandAction(Command c, Displayable s) {
        this.clearCurrentScreen();
        final SetupMenu menu = super.ralbezo.mainMenu.setupScreen;
        if (s == this) {
            try {
                if (c == List.SELECT_COMMAND || c == editCommand) {
                    int modelId = this.getSelectedModelId();
                    currentScreen = new EditContactForm(super.ralbezo, modelId);
                    super.ralbezo.showScreen(currentScreen);
                } else if (c == newCommand) {
                    currentScreen = new NewMessageItem(super.ralbezo);
                    super.ralbezo.showScreen(currentScreen);
                } else if (c == deleteCommand) {
                    deleteSelected();
                } else if (c == moveUpCommand) {
                    int selectedIndex = this.getSelectedIndex();
                    // Moving up does nothing on the first row, index 0, because there is no
                    // previous entry to swap with.
                    if (selectedIndex > 0) {
                        int previousId = this.getModelId(selectedIndex - 1);
                        int selectedId = this.getModelId(selectedIndex);
                        super.ralbezo.templateStore.swapRecords(selectedId, previousId);
                        // The neighbour's id is passed to the reload and the list is shown again
                        // so the new order appears.
                        this.loadModels(previousId);
                        super.ralbezo.showScreen(this);
                    }
                } else if (c == moveDownCommand) {
                    int selectedIndex = this.getSelectedIndex();
                    // Moving down does nothing on the last row, for example index 4 when size() is
                    // 5.
                    if (selectedIndex < this.size() - 1) {
                        int nextId = this.getModelId(selectedIndex + 1);
                        int selectedId = this.getModelId(selectedIndex);
                        super.ralbezo.templateStore.swapRecords(selectedId, nextId);
                        this.loadModels(nextId);
                        super.ralbezo.showScreen(this);
                    }
                } else if (c == backCommand) {
                    super.ralbezo.showScreen(menu);
                }
            } catch (Throwable e) {
                super.ralbezo.showAlert("Errore", "Errore durante l'elaborazione dei modelli", AlertType.ERROR);
            }
        } else {
            // Commands from any other displayable go back to the setup menu.
            super.ralbezo.showScreen(menu);
        }
    }
}
