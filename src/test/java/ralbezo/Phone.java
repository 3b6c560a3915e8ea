package ralbezo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.Predicate;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives Ralbezo in MicroEmulator as a user does: it reads the current screen, fills its fields
 * and fires its commands through the listener the app installed.
 */
public final class Phone {

    public final Ralbezo app;

    private Phone(Ralbezo app) {
        this.app = app;
    }

    /** Starts a fresh Ralbezo in MicroEmulator, headless, with an empty memory RMS. */
    public static Phone start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "ralbezo.Ralbezo"});
        long end = System.currentTimeMillis() + 10000;
        MIDlet midlet;
        while ((midlet = MIDletBridge.getCurrentMIDlet()) == null || midlet == old) {
            if (System.currentTimeMillis() > end) fail("MIDlet not started");
            Thread.sleep(20);
        }
        Phone phone = new Phone((Ralbezo) midlet);
        phone.waitFor(d -> d == phone.app.mainMenu);
        return phone;
    }

    public Displayable current() {
        return Display.getDisplay(app).getCurrent();
    }

    /** Waits up to 15 s for the current screen to match; returns it. */
    public Displayable waitFor(Predicate<Displayable> match) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        Displayable d;
        while (!match.test(d = current())) {
            if (System.currentTimeMillis() > end) fail("screen not reached, current: " + describe(d));
            Thread.sleep(20);
        }
        return d;
    }

    public <T extends Displayable> T waitFor(Class<T> type) throws InterruptedException {
        return type.cast(waitFor(d -> type.isInstance(d)));
    }

    /** Waits for an alert, dismisses it and returns its text. */
    public String alert() throws Exception {
        Alert alert = waitFor(Alert.class);
        String text = alert.getString();
        fire(alert, Alert.DISMISS_COMMAND);
        waitFor(d -> d != alert);
        return text;
    }

    /** Fires the command with this label on the current screen. */
    public void fire(String label) throws Exception {
        Displayable d = current();
        for (Object c : (Vector<?>) call(d, "getCommands")) {
            if (((Command) c).getLabel().equals(label)) {
                fire(d, (Command) c);
                return;
            }
        }
        fail("no command " + label + " on " + describe(d));
    }

    public void fire(Displayable d, Command c) throws Exception {
        CommandListener listener = (CommandListener) call(d, "getCommandListener");
        assertTrue("no listener on " + describe(d), listener != null);
        listener.commandAction(c, d);
    }

    /** Chooses the entry of the current list that starts with text, as a select key press. */
    public void choose(String text) throws Exception {
        List list = (List) current();
        list.setSelectedIndex(indexOf(list, text), true);
        fire(list, List.SELECT_COMMAND);
    }

    /** Selects an entry of the current list without firing. */
    public void select(String text) {
        List list = (List) current();
        list.setSelectedIndex(indexOf(list, text), true);
    }

    public static int indexOf(List list, String text) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).startsWith(text)) return i;
        }
        fail("no entry " + text + " in " + entries(list));
        return -1;
    }

    public static String entries(List list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.size(); i++) s.append(list.getString(i)).append('\n');
        return s.toString();
    }

    /** Types into the text field of the current form whose label starts with label. */
    public void type(String label, String text) {
        ((TextField) item(label)).setString(text);
    }

    /** Sets the choice entry of the current form that starts with entry. */
    public void check(String entry, boolean selected) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (!(form.get(i) instanceof ChoiceGroup)) continue;
            ChoiceGroup g = (ChoiceGroup) form.get(i);
            for (int j = 0; j < g.size(); j++) {
                if (g.getString(j).startsWith(entry)) {
                    g.setSelectedIndex(j, selected);
                    return;
                }
            }
        }
        fail("no choice " + entry + " in " + describe(form));
    }

    public Item item(String label) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            String l = form.get(i).getLabel();
            if (l != null && l.startsWith(label)) return form.get(i);
        }
        fail("no item " + label + " in " + describe(form));
        return null;
    }

    /** The text a screen shows: its title, a list's entries, a form's labels and texts. */
    public static String describe(Displayable d) {
        if (d == null) return "null";
        StringBuilder s = new StringBuilder(d.getClass().getSimpleName() + " " + d.getTitle() + "\n");
        if (d instanceof List) s.append(entries((List) d));
        if (d instanceof TextBox) s.append(((TextBox) d).getString());
        if (d instanceof Alert) s.append(((Alert) d).getString());
        if (d instanceof Form) {
            Form f = (Form) d;
            for (int i = 0; i < f.size(); i++) {
                Item item = f.get(i);
                if (item.getLabel() != null) s.append(item.getLabel());
                if (item instanceof StringItem && ((StringItem) item).getText() != null) s.append(((StringItem) item).getText());
                if (item instanceof TextField) s.append(((TextField) item).getString());
                if (item instanceof ChoiceGroup) {
                    ChoiceGroup g = (ChoiceGroup) item;
                    for (int j = 0; j < g.size(); j++) s.append(g.isSelected(j) ? "[x]" : "[ ]").append(g.getString(j)).append(' ');
                }
                s.append('\n');
            }
        }
        return s.toString();
    }

    public String screen() {
        return describe(current());
    }

    /** Waits until the current screen's text contains text; returns that text. */
    public String waitForText(String text) throws InterruptedException {
        waitFor(d -> describe(d).contains(text));
        return screen();
    }

    /** From the main menu: opens Setup and chooses entry. */
    public void setup(String entry) throws Exception {
        choose("Setup");
        waitFor(d -> d == app.mainMenu.setupScreen);
        choose(entry);
    }

    /** From the main menu: saves the Textora login, back to the main menu. */
    public void login(String username, String password) throws Exception {
        setup("Login su Ralbezo");
        waitFor(Form.class);
        type("Username:", username);
        type("Password:", password);
        fire("Salva");
        alert();
        fire("Indietro");
        waitFor(d -> d == app.mainMenu);
    }

    /** From the main menu: adds an account of service, back to the main menu. */
    public void addAccount(String service, String name, String username, String password) throws Exception {
        setup("Accounts");
        waitFor(d -> d == app.mainMenu.setupScreen.accounts);
        fire("Aggiungi");
        waitFor(d -> d == app.mainMenu.setupScreen.accounts.addForm);
        choose(service);
        waitFor(d -> d instanceof Form && d.getTitle().equals("Nuovo"));
        type("Nome account:", name);
        if (username != null) type("Username:", username);
        if (password != null) type("Password:", password);
        fire("Salva");
        assertTrue(alert().startsWith("Account salvato"));
        fire("Indietro");
        waitFor(d -> d == app.mainMenu.setupScreen);
        fire("Indietro");
        waitFor(d -> d == app.mainMenu);
    }

    /** From the main menu: saves choice index of the setup option entry. */
    public void option(String entry, int index) throws Exception {
        setup(entry);
        waitFor(d -> d instanceof Form && d.getTitle().equals(entry));
        ((ChoiceGroup) ((Form) current()).get(0)).setSelectedIndex(index, true);
        fire("Salva");
        alert();
        fire("Indietro");
        waitFor(d -> d == app.mainMenu);
    }

    /** From the main menu: writes text to number with the selected account and sends it. */
    public void send(String number, String text) throws Exception {
        choose("Nuovo messaggio");
        waitFor(d -> d == app.mainMenu.newMessageScreen);
        type("A:", number);
        fire("Scrivi");
        TextBox box = waitFor(TextBox.class);
        box.setString(text);
        fire("Invia");
        waitFor(d -> d instanceof Form && (describe(d).contains("Esito") || "Immagine".equals(d.getTitle())));
    }

    private static Object call(Displayable d, String name) throws Exception {
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(d);
    }
}
