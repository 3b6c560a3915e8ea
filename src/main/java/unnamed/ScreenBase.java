/*
 * Holds the app and the parent navigator for subclasses, both set once by the constructor.
 */
package unnamed;

import ralbezo.Ralbezo;

public abstract class ScreenBase {

    public Ralbezo app;
    public Navigator parentScreen;

    public ScreenBase(Ralbezo app,Navigator parent) {
		this.app = app;
        this.parentScreen = parent;
	}
}
