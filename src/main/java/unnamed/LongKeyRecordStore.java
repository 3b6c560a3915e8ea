package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * Class for manage persistent storage for SMSRecords.
 */
public final class LongKeyRecordStore extends FilteredRecordStore {

     /**
      * Holds serialized SmsRecords, looked up by the id stored inside each record rather than by
      * the RMS record id.
      */
     public LongKeyRecordStore(String storeName) {
        super(storeName);
     }

    /** @see FilteredRecordStore#ensureOpen */
    public final void ensureOpen() throws StorageException {
        super.ensureOpen();
    }

    /** Finds the RMS record id of the record matching res via <code>findRecordId</code> */
    private synchronized int toRecordId(RecordIdFilter res) throws RalbezoException {
        // Maps an SmsRecord id to the RMS record id used by setRecord and deleteRecord.
        ensureOpen();
        return super.findRecordId(res);
    }

    /** Adds an SMSRecord instance to the underlying RMS. Returns the new id.
     * @param sms SMSRecord to add
     * @return id of the SMSRecord added */
    public final synchronized int addRecord(SmsRecord sms) throws RalbezoException {
        ensureOpen();
        // The id inside sms is stored as given; unlike IntKeyRecordStore, no key is assigned here.
        return super.addRecord(SmsRecord.serialize(sms));
    }

    /** Update an SMSRecord in the RMS */
    public final void updateRecord(long id, SmsRecord sms) throws RalbezoException {
        super.setRecord(toRecordId(new RecordIdFilter(id)), SmsRecord.serialize(sms));
    }

    /** Delete an SMSRecord in the RMS */
    public final void deleteRecord(long id) throws RalbezoException {
        super.deleteRecord(toRecordId(new RecordIdFilter(id)));
    }

    /** @see FilteredRecordStore#isEmpty() */
    public final boolean isEmpty() throws RalbezoException {
        ensureOpen();
        return super.isEmpty();
    }

    /**
     * Retrive the SMSRecord identified with id
     * @param id the id of SMSRecord to get
     * @return the SMSRecord
     */
    public final synchronized SmsRecord getRecord(long id) throws RalbezoException {
        ensureOpen();
        return SmsRecord.deserialize(getRecord(new RecordIdFilter(id)));
    }

    /**
     * Returns 0 when the store cannot be opened or counted, because all exceptions are swallowed.
     */
    public final synchronized int size() {
        int size = 0;
        try {
            ensureOpen();
            size = recordStore.getNumRecords();
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * Errors are ignored, so some records may be left. If deletion throws, destroy is skipped.
     */
    public final synchronized void clear() {
        try {
            ensureOpen();
            RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                recordStore.deleteRecord(records.nextRecordId());
            }
            records.destroy();
        } catch (Exception e) {
        }
    }

    public final synchronized long[] getIds() throws RalbezoException {
        ensureOpen();

        long[] ids;
        RecordEnumeration records = null;
        try {
            // The array is sized by the total record count. If the filter rejects some records,
            // the trailing entries stay 0.
            ids = new long[recordStore.getNumRecords()];

            int i = 0;
            RecordIdFilter filter = new RecordIdFilter();
            records = recordStore.enumerateRecords(null, filter, false);
            while (records.hasNextElement()) {
                SmsRecord r = SmsRecord.deserialize(records.nextRecord());
                ids[i] = r.id;
                i++;
            }

        } catch (RecordStoreException e) {
            throw new StorageException();
        } finally {
            if (records != null) {
                // The enumeration is released on every path, including failures.
                records.destroy();
            }
        }

        return ids;
    }
}
