/*
 * RalbezoException subtype for record-store failures, with an optional message.
 */
package unnamed;

public final class StorageException extends RalbezoException {
	
	public StorageException() { }

	public StorageException(String message) {
		super(message);
	}
}
