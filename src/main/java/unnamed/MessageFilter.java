package unnamed;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordFilter;

/**
 * Filter and comparator for ServiceRecord enumerations. Records that cannot be parsed never match
 * and sort as equal.
 */
public final class MessageFilter implements RecordFilter, RecordComparator {
    private int accountId;
    /**
     * This is static and shared by every instance. Left unset it is 0, the same as the accountId
     * of a filter built with the no-arg constructor.
     */
    public static int wildcardId;
    
    private boolean wantDefault;

    public MessageFilter() {}
    
    public MessageFilter(int accountId) {
        this.accountId = accountId;
        this.wantDefault = false;
    }
    
    public final boolean matches(byte[] candidate) {
        ServiceRecord record = null;
        
        try {
            record = ServiceRecord.fromBytes(candidate);
        } catch(ServiceException e) {
            return false;
        }

        // Wildcard filters match on the isDefault flag. The shown constructors always leave
        // wantDefault false, so they select records with isDefault false.
        if(accountId != wildcardId) { //match by account id
            if(record.accountId == this.accountId) {
                return true;
            }
        } else { //match by flag
            if(wantDefault == record.isDefault) {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Ascending order by position.
     */
    public final int compare(byte[] s1, byte[] s2) {
        ServiceRecord record1 = null;
        ServiceRecord record2 = null;

        try {
            record1 = ServiceRecord.fromBytes(s1);
            record2 = ServiceRecord.fromBytes(s2);
        } catch(ServiceException e) {
            return RecordComparator.EQUIVALENT;
        }
        
        if(record1.position == record2.position) {
            return RecordComparator.EQUIVALENT;
        } else if(record1.position < record2.position) {
            return RecordComparator.PRECEDES;
        } else {
            return RecordComparator.FOLLOWS;
        }
    }
}
