/*
 * Shows per-account SMS counts on a Form, switching between a today view and a totals view, and
 * resets either one after a confirmation form. It is not itself a screen. Each showStats or
 * confirmReset builds a new Form in statsForm and shows it with this object as listener, so
 * commandAction acts only on commands from the latest form. Construction shows the today view at
 * once. A confirmed reset writes each account back through accountStore and then shows the
 * matching view again.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import ralbezo.Ralbezo;

public final class StatsScreen implements CommandListener {

    /*
     * Oggetti grafici
     */
    private final Command       totalCommand        = new Command("Totale",         Command.OK, 1);
    /**
     * Today and total are never on the same form, and the one present switches to the other view.
     */
    private final Command       todayCommand        = new Command("Oggi",           Command.OK, 1);
    private final Command       resetTotalCommand   = new Command("Azzera",         Command.SCREEN, 2);
    /**
     * The two reset commands share a label but are separate objects, so the handler knows which
     * view asked for the reset.
     */
    private final Command       resetTodayCommand   = new Command("Azzera",         Command.SCREEN, 2);
    private final Command       backCommand         = new Command("Indietro",       Command.BACK, 3);
    // conferme
    private final Command       confirmResetTotalCommand   = new Command("Ok",           Command.OK, 1);
    /**
     * Separate confirm and back commands for each kind of reset let the handler return to the
     * right view after the confirmation.
     */
    private final Command       confirmResetTodayCommand   = new Command("Ok",           Command.OK, 1);
    private final Command       backFromTotalResetCommand  = new Command("Indietro",     Command.BACK, 2);
    private final Command       backFromTodayResetCommand  = new Command("Indietro",     Command.BACK, 2);
    //
    private Ralbezo                parent;
    /**
     * Replaced every time a view or confirmation is built. commandAction compares against it to
     * ignore stale forms.
     */
    private Form                statsForm;

    private void addItem(String label, String value) {
        statsForm.append(new StringItem(label,value));
    }

    /**
     * The today view lists and sums each account's todaySent. The total view lists each account's
     * totalSent, but its overall total comes from settings rather than from that sum.
     */
    private synchronized void showStats(boolean stats_today) throws RalbezoException
    {
        statsForm = new Form("");

        final int[] accountIds = parent.accountStore.getAllIds();
        final int count=accountIds.length;

        final String lineSeparator=Utils.lineSeparator();

        // With no accounts, only the settings total is shown, and only when it is above zero.
        if (count>0) {
            addItem("N° di account configurati: ",null);
            addItem(null,String.valueOf(count));
            addItem(null," "+lineSeparator);
            addItem(null," "+lineSeparator);

            ServiceRecord account;

            int global_count=0;
            if ( stats_today )
            {
                statsForm.setTitle("Statistiche oggi");
                addItem("SMS spediti oggi",null);
                addItem(null," "+lineSeparator);
                for (int i=0; i<count; i++) {
                    account = parent.accountStore.getAccount(accountIds[i]);

                    // Resetta il conteggio giornaliero se e' necessario
                    account = Utils.resetDailyCountIfNeeded(parent, account);

                    addItem(account.name+": ",null);
                    addItem(null,String.valueOf(account.todaySent)+lineSeparator);

                    // For example, accounts with 3 and 5 sent today give a total of 8.
                    global_count += account.todaySent;
                }
                addItem(null," "+lineSeparator);
                addItem("Totale: ",null);
                addItem(null,String.valueOf(global_count));

                statsForm.addCommand(totalCommand);
                statsForm.addCommand(resetTodayCommand);

            }
            else
            {
                statsForm.setTitle("Statistiche totali");
                addItem("SMS spediti in totale",null);
                addItem(null," "+lineSeparator);
                for (int i=0; i<count; i++) {
                    account = parent.accountStore.getAccount(accountIds[i]);
                    addItem(account.name+": ",null);
                    addItem(null,String.valueOf(account.totalSent)+lineSeparator);
                }
                addItem(null," "+lineSeparator);
                addItem("Totale assoluto: ",null);
                addItem(null,String.valueOf(parent.settingsStore.getTotalSent()));

                statsForm.addCommand(todayCommand);
                statsForm.addCommand(resetTotalCommand);
            }
        }
        else {
            addItem("Non ci sono account configurati",null);
            addItem(null," "+lineSeparator);
            final int statistics = parent.settingsStore.getTotalSent();
            if (statistics > 0) {
                addItem(null," "+lineSeparator);
                addItem("SMS spediti in totale: ",null);
                addItem(null,String.valueOf(statistics));
            }
        }

        // aggiungi i comandi
        statsForm.addCommand(backCommand);
        // Each new form is shown with this object as listener, replacing the previous form as the
        // current screen.
        parent.showScreen(statsForm,this);

    }

    /**
     * Builds a yes/no form. The pair of commands added records which kind of reset is being
     * confirmed.
     */
    private synchronized void confirmReset(boolean today_reset) throws RalbezoException {

        statsForm = new Form("");

        addItem("Sei sicuro di voler azzerare le statistiche ",
                (today_reset?"di oggi":"totali")+"?");

        if (today_reset)
        {
            statsForm.addCommand(confirmResetTodayCommand);
            statsForm.addCommand(backFromTodayResetCommand);
        }
        else
        {
            statsForm.addCommand(confirmResetTotalCommand);
            statsForm.addCommand(backFromTotalResetCommand);
        }

        parent.showScreen(statsForm,this);

    }

    /**
     * A today reset zeroes todaySent and stamps timestamp with the current time in milliseconds. A
     * total reset zeroes totalSent only. The settings total is left untouched.
     */
    private void resetStats(boolean today_reset) throws RalbezoException
    {
        // ottieni i dati principali
        final int[] accountIds = parent.accountStore.getAllIds();
        final int count = accountIds.length;

        // Marca per reset
        long today = Calendar.getInstance().getTime().getTime();

        // resetta le statistiche di ogni account
        for( int i = 0; i < count; ++i ) {

            ServiceRecord account = parent.accountStore.getAccount(accountIds[i]);

            if (today_reset) {
                // Aggiorno il timestamp
                account.todaySent = 0;
                account.timestamp = today;
            } else {
                // Reset del totale
                account.totalSent = 0;
            }

            // Each account is saved on its own. A failure part-way leaves earlier accounts already
            // reset, and the exception reaches commandAction's error alert.
            parent.accountStore.updateAccount(account);
        }

    }

    public StatsScreen(Ralbezo parent) throws RalbezoException {

        /** CONSTRUTTORE **/

        this.parent=parent;

        // Creating the object is enough to display the stats, since the constructor shows the
        // today view.
        showStats( true );
    }

    public final synchronized void commandAction(Command command, Displayable screen) {
        MainMenu mainMenu=parent.mainMenu;

        // Commands from any earlier, replaced form fall through to the main menu.
        if (screen==statsForm) {
            try {
                // Back from a total-reset confirmation returns to the totals view, and back from a
                // today confirmation returns to the today view.
                if (command==totalCommand || command ==backFromTotalResetCommand) {
                    showStats( false );
                }
                else if (command==todayCommand || command ==backFromTodayResetCommand) {
                    showStats( true );
                }
                else if (command==resetTodayCommand)
                {
                    confirmReset( true );
                }
                else if (command==resetTotalCommand)
                {
                    confirmReset( false );
                }
                else if (command==confirmResetTodayCommand)
                {
                    // The view is rebuilt after the reset so the zeroed counts are shown.
                    resetStats( true );
                    showStats( true );
                }
                else if (command==confirmResetTotalCommand)
                {
                    resetStats( false );
                    showStats( false );
                }
                else if (command==backCommand) {
                    // torna al menù principale
                    parent.showScreen(mainMenu);
                }
            }
            catch (Throwable e) {

                // Any failure while building a view or resetting returns to the main menu behind
                // an error alert.
                parent.showAlert("Errore",
                                 "Errore durante l'elaborazione dei dati salvati sul dispositivo",
                                 AlertType.ERROR,
                                 mainMenu);
            }
        }
        else {
            // comando da un'altra schermata
            parent.showScreen(mainMenu);
        }

    }

}
