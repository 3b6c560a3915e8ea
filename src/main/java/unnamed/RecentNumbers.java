/*
 * Keeps the five most recent int values, newest first, in one record of its record store, with 0
 * marking an empty slot. The constructor loads the saved array and keeps the zeros if that fails.
 * addRecent and removeRecent change the array and then save it back.
 */
package unnamed;

import javax.microedition.rms.RecordStoreException;

public final class RecentNumbers extends RecordStoreBase {
	public int[] recent;
	
	public RecentNumbers(String recordStoreName) {
		super(recordStoreName);
		recent = new int[5];
		for (int i = 0; i < recent.length; i++) recent[i] = 0;
		try {
			loadRecent();
		} catch (RalbezoException ex) {}
	}
	
	/**
	 * Returns the last slot that holds the value, or -1.
	 */
	private int indexOfValue(long value) {
		int result = -1;
		for (int i = 0; i < recent.length; i++) {
			if (recent[i] == value) result = i;
		}
		return result;
	}
	
	private synchronized void loadRecent() throws RalbezoException {
		ensureOpen();
		try {
			byte[] data = recordStore.getRecord(1);
			recent = DataCodec.readIntArray(data, recent.length);
		} catch (RecordStoreException ex) { 
			throw new StorageException();
		}
	}

	/**
	 * The first save adds the record; later saves overwrite record 1, the one loadRecent reads.
	 */
	private synchronized void saveRecent() throws RalbezoException {
		ensureOpen();
		try {
			byte[] data = DataCodec.writeIntArray(recent);
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(data, 0, data.length);	
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
		} catch (RecordStoreException ex) { 
			throw new StorageException();
		}
	}
	
	public final void addRecent(int value) throws RalbezoException {
		int n;
		// Shifts down the entries above the value's old slot, or all but the last slot when the
		// value is absent, then puts the value first. For example, [5,3,8,0,0] plus 8 gives
		// [8,5,3,0,0], and plus 9 gives [9,5,3,8,0].
		for (int i = ((n = indexOfValue(value)) != -1) ? n : recent.length - 1; i > 0; i--) {
			recent[i] = recent[i - 1];
		}
		recent[0] = value;
		saveRecent();	
	}
	
	public final void removeRecent(long value) throws RalbezoException {
		int n;
		if ((n = indexOfValue(value)) != -1) {
			// Closes the gap and zero-fills the last slot: removing 5 from [8,5,3,0,0] gives
			// [8,3,0,0,0].
			for (int i = n; i < recent.length - 1; i++) {
				recent[i] = recent[i + 1];
			}
			recent[recent.length - 1] = 0;
			saveRecent();
		}
	}
}
