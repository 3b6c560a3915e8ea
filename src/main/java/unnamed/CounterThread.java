/*
 * Background thread that polls a message text box once a second and rewrites its title. The title
 * shows the current character count against the maximum and, in split mode, the current part
 * number out of the total. The constructor sets the starting title, and run loops until
 * stopCounting clears the flag or the sleep throws.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;

/**
 * Classe utilizzata per gestire l'aggiunta autometica in tempo reale del numero di caratteri inseriti/rimasi
 */
public final class CounterThread extends Thread {

    private int maxLength;
    private boolean running;
    private int lastLength = 0;
    private MessageBox textBox;
    private boolean splitMode;
    private int firstPartLength;
    private int partLength;
    private String partsTotal;

    public final void stopCounting() {
        running = false;
    }

    public CounterThread(int maxLength, MessageBox textBox, AccountRecord provider) {
        running = true;
        this.maxLength = maxLength;
        this.textBox = textBox;
        // In split mode, the first part holds firstPartLength characters and every later part
        // holds partLength characters.
        splitMode = provider.hasParts();
        String title = new StringBuffer().append("0/").append(maxLength).toString();
        if (splitMode) {
            firstPartLength = provider.firstPartLength;
            partLength = provider.partLength;
            partsTotal = String.valueOf(
                    (maxLength - firstPartLength - 1) / partLength + 2
            );
            title = new StringBuffer().append(title).append(" (1/").append(partsTotal).append(")").toString();
        }
        textBox.setTitle(title);
    }

    public final void run() {
        int currentLength;
        String title;
        while (running) {
            // The title is updated only while the box is shown and only when the length differs
            // from lastLength.
            if (textBox != null && textBox.isShown()) {
                currentLength = textBox.getString().length();
                if (currentLength != lastLength) {
                    lastLength = currentLength;

                    title = new StringBuffer().append(currentLength).append("/").append(maxLength).toString();
                    if (splitMode) {
                        int partNum = 1;
                        if (currentLength > firstPartLength) {
                            // With both part lengths 154, a length of 154 stays part 1, 155 gives
                            // 1 + 1 + 0 = 2, and 309 gives 1 + 1 + 154/154 = 3.
                            partNum += 1 + ((currentLength - firstPartLength - 1) / partLength);
                        }
                        title = new StringBuffer().append(title).append(" (").append(partNum).append("/").append(partsTotal).append(")").toString();
                    }
                    textBox.setTitle(title);
                }
            }
            try {
                sleep(1000);
            } catch (Exception exception) {
                // An interrupted or failed sleep ends the loop instead of retrying.
                running = false;
            }
        }
    }
}
