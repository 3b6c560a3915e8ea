/*
 * Paints nothing, so showing it leaves the screen blank.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BlankCanvas extends Canvas {
	public final void paint(Graphics g) {}
}
