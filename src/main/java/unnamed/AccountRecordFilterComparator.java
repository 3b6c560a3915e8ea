/*
 * Filters and sorts serialized account records for record-store enumeration. As a filter it
 * accepts only records whose id equals the configured id, and none when that id is -1; as a
 * comparator it orders records by ascending position.
 */
package unnamed;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordFilter;

public final class AccountRecordFilterComparator implements RecordFilter, RecordComparator {
	private int accountId;

	/**
	 * Leaves the id at 0, so this instance matches only records with id 0.
	 */
	public AccountRecordFilterComparator() {}
		
	public AccountRecordFilterComparator(int id) {
		accountId = id;
	}
	
	public final boolean matches(byte[] candidate) {
		AccountRecord account = null;
		try {
			account = AccountRecord.deserialize(candidate);
		} catch (ServiceException ex) {
			// Records that cannot be decoded are rejected.
			return false;
		}
		return (accountId != -1) ? (account.id == accountId) : false;
	}

	/** RecordComparator **/
	public final int compare(byte[] rec1, byte[] rec2) {
		AccountRecord contact1 = null, contact2 = null;
		try {
			contact1 = AccountRecord.deserialize(rec1);
			contact2 = AccountRecord.deserialize(rec2);
		} catch (ServiceException ex) {
			// If either record cannot be decoded, the pair compares as equivalent.
			return 0;
		}
		int serviceType1 = contact1.position;
		if (serviceType1 == contact2.position) {
			return RecordComparator.EQUIVALENT;
	    } else if (serviceType1 < contact2.position) {
	    	return RecordComparator.PRECEDES;
	    } else {
	    	return RecordComparator.FOLLOWS;
	    }
	}
}
