/*
 * A callback through which a picker screen passes a chosen id back to its calling screen.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;

public interface ContactListener extends CommandListener {

    public void onContactSelected(int contactId); 

}
