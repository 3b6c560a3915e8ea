/*
 * Marker interface that adds nothing to CommandListener.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;

public interface CommandHandler extends CommandListener {}
