/*
 * Filters and sorts serialized contact headers for record-store enumeration. The filter accepts a
 * record whose name or number equals the configured one, and the comparator orders records by
 * name.
 */
package unnamed;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordFilter;

public final class ContactRecordFilterComparator implements RecordFilter, RecordComparator {
	private String name, number;

	public ContactRecordFilterComparator() {}
		
	public ContactRecordFilterComparator(String name, String number) {
		this.name = name;
		this.number = number;
	}
	
	public final boolean matches(byte[] candidate) {
		ModelHeader header = null;
		try {
			header = ModelHeader.fromBytes(candidate);
		} catch (ServiceException ex) {
			// Records that cannot be decoded are rejected.
			return false;
		}
		// A null name or number never matches, so the no-argument instance accepts nothing.
		return ((name != null) && name.equals(header.name)) 
		|| ((number != null) && number.equals(header.number));
	}

	/** RecordComparator **/
	public final int compare(byte[] rec1, byte[] rec2) {
		ModelHeader contact1 = null, contact2 = null;
		try {
			contact1 = ModelHeader.fromBytes(rec1);
			contact2 = ModelHeader.fromBytes(rec2);
		} catch (ServiceException ex) {
			// If either record cannot be decoded, the pair compares as equivalent.
			return 0;
		}
		String name1 = contact1.name;
		int compare;
		// String.compareTo is case-sensitive and goes by char code, so "Z" sorts before "a".
		if ((compare = name1.compareTo(contact2.name)) < 0) {
		    return RecordComparator.PRECEDES;
		} else
		if (compare > 0) {
			return RecordComparator.FOLLOWS;
		} else {
		    return RecordComparator.EQUIVALENT;
		}
	}
}
