package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import ralbezo.Ralbezo;

/**
 * A settings screen offering one exclusive choice. It serves the seven option forms held by
 * SetupMenu, and on save it picks the setting to write by comparing this form's identity with
 * those fields.
 */
public final class OptionsForm
        extends Form
        implements CommandListener {

    private final Command saveCommand = new Command("Salva", Command.OK, 1);
    private final Command backCommand = new Command("Indietro", Command.BACK, 2);

    private Ralbezo app;
    private ChoiceGroup choiceGroup;

    /**
     * Crea un nuovo OptionsForm con titolo name.
     * I valori in values vengono mostrati come scelte esclusive di una ChoiceGroup,
     * seguite dal testo label.
     *
     * La scelta iniziale viene impostata con setFirstSelected o setSelection
     * a seconda del costruttore utilizzato.
     */
    private OptionsForm(Ralbezo app, String name, String[] values, String label) {
        // The form title is name. The initial selection is set by the public constructors after
        // this one returns.
        super(name);
        this.app = app;

        // crea un ChoiceGroup esclusivo con i valori forniti
        choiceGroup = new ChoiceGroup("", Choice.EXCLUSIVE, values, null);
        append(choiceGroup);
        append(new StringItem(null, label));

        addCommand(saveCommand);
        addCommand(backCommand);
    }

    /**
     * Crea un nuovo OptionsForm con due scelte di tipo on/off.
     * Se firstSelected è true viene selezionata la prima scelta, altrimenti la seconda.
     */
    public OptionsForm (Ralbezo app, String name, String[] values, boolean firstSelected, String label) {
        // If firstSelected is false, index 1 is selected, so values must hold at least two entries
        // or ChoiceGroup throws IndexOutOfBoundsException.
        this(app, name, values, label);
        setFirstSelected(firstSelected);
    }

    /**
     * Crea un nuovo OptionsForm selezionando la scelta con indice selectedIndex.
     */
    public OptionsForm (Ralbezo app, String name, String[] values, int selectedIndex, String label) {
        this(app, name, values, label);
        // selectedIndex must lie within values, otherwise ChoiceGroup throws
        // IndexOutOfBoundsException.
        setSelection(selectedIndex);
    }

    /** seleziona la prima scelta (true) o la seconda (false) */
    private void setFirstSelected(boolean selected) {
        // In an EXCLUSIVE group, selecting one index clears the other selection.
        choiceGroup.setSelectedIndex(selected ? 0 : 1, true);
    }
    /** restituisce se la prima scelta è selezionata */
    private boolean isFirstSelected() {
        return choiceGroup.isSelected(0);
    }

    private void setSelection(int index) {
        choiceGroup.setSelectedIndex(index, true);
    }
    private int getSelection() {
        return choiceGroup.getSelectedIndex();
    }

    public synchronized void commandAction(Command c, Displayable d) {

        // Every path ends on this screen, either through an alert or directly.
        SetupMenu backScreen = app.mainMenu.setupScreen;

        // Commands from any other displayable save nothing and simply return to the setup screen.
        if (d == backScreen.imageQuality ||
            d == backScreen.connectionType ||
            d == backScreen.closeConnection ||
            d == backScreen.contactsType ||
            d == backScreen.charCounter ||
            d == backScreen.lastMessage ||
            d == backScreen.sentSaving ) {

            try {

                boolean first;
                // salva
                if (c == saveCommand) {

                    first = isFirstSelected();
                    // The setter is chosen by which SetupMenu field holds this form, not by the
                    // form title or the values.
                    if (this == backScreen.imageQuality) {
                        app.settingsStore.setImageQualityHigh(first);

                    } else if (this == backScreen.connectionType) {
                        app.settingsStore.setHttpConnection(first);

                    } else if (this == backScreen.closeConnection) {
                        app.settingsStore.setKeepConnectionOpen(first);

                    } else if (this == backScreen.contactsType) {
                        app.settingsStore.setAddressBookEnabled(first);
                        // Only some settings refresh the main menu after saving.
                        app.mainMenu.refresh();

                    } else if (this == backScreen.charCounter) {
                        app.settingsStore.setCharCounterEnabled(first);

                    } else if (this == backScreen.lastMessage) {
                        int selection = getSelection();
                        app.settingsStore.setLastMessageMode(selection);
                        app.mainMenu.refresh();

                    } else if (this == backScreen.sentSaving) {
                        int selection;
                        // The new index is compared with the stored one before setSentSavingIndex
                        // overwrites it. For example, going from 3 to 1 clears the sent log, while
                        // going from 1 to 3 keeps it.
                        if ((selection = getSelection()) < app.settingsStore.getSentSavingIndex()) {
                            app.sentLogStore.clear(); // cancella i messaggi salvati se diminuisce il numero dei messaggi salvati
                        }

                        app.settingsStore.setSentSavingIndex(selection);
                        app.mainMenu.refresh();

                    }

                    app.showAlert("Informazione", "Impostazioni salvate correttamente", AlertType.INFO, backScreen);

                } else if (c == backCommand) {
                    app.showScreen(backScreen);
                }

            } catch (Throwable e) {

                // Any Throwable, including runtime errors from the stores, ends here. Steps that
                // already ran, such as clearing the sent log, are not undone.
                app.showAlert("Errore", "Errore durante l'elaborazione dei dati di configurazione", AlertType.ERROR, backScreen);

            }

        } else {
            this.app.showScreen(backScreen);
        }

    }

}
