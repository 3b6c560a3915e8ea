/*
 * Declares a single method that returns a MessageBox.
 */
package unnamed;

public interface ItemProvider {
	public MessageBox getMessageBox();
}
