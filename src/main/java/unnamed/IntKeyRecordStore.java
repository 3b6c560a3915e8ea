package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

// Class to manage storage for Record objects keyed by an int id

public final class IntKeyRecordStore extends FilteredRecordStore
{

    /**
     * Holds Records found by their recordId field, which is separate from the RMS record id.
     */
    public IntKeyRecordStore(String name) {
        super(name);
    }

    public final void ensureOpen() throws StorageException {
        super.ensureOpen();
    }

    /** Finds the RMS record id of the record matching res via <code>findRecordId</code> */
    private synchronized int toRecordId(RecordTypeFilter res) throws RalbezoException 
    {
        ensureOpen();
        return super.findRecordId(res);
    }

    /** Adds a Record instance to the underlying RMS. Returns the new key.
     * @param data data to add
     * @return key of the Record added */
    public final synchronized int addRecord(Record data) throws RalbezoException 
    {
        ensureOpen();
        
        // The key is written into data before serialization, so the caller's object is changed.
        // The return value is this key, not the result of super.addRecord.
        int id = super.getNextRecordId();
        data.recordId = id;
        super.addRecord(Record.toBytes(data));

        return id;
    }

    /** Update a Record */
    public final void updateRecord(Record data) throws RalbezoException 
    {
        // A record with data.recordId must already exist.
        super.setRecord(toRecordId(new RecordTypeFilter(data.recordId)), Record.toBytes(data));
    }

    /** Delete a Record */
    public final void deleteRecord(int recordId) throws RalbezoException 
    {
        super.deleteRecord(toRecordId(new RecordTypeFilter(recordId)));
    }

    /** @see FilteredRecordStore#isEmpty() */
    public final boolean isEmpty() throws RalbezoException {
        ensureOpen();
        return super.isEmpty();
    }

    /**
     * Get the Record with key recordId
     * @param recordId RecordId to get
     * @return the Record object
     */
    public final synchronized Record getRecord(int recordId) throws RalbezoException 
    {
        ensureOpen();
        return Record.fromBytes(getRecord(new RecordTypeFilter(recordId)));
    }

    /** Swap the record ids stored in the two records
     */
    public final synchronized void swapRecords(int recordId1, int recordId2) throws RalbezoException 
    {
        // Exchanges keys, not contents. For example, key 3 "A" and key 5 "B" become key 3 "B" and
        // key 5 "A". Equal ids leave the record unchanged.
        ensureOpen();
        RecordTypeFilter filter1 = new RecordTypeFilter(recordId1);
        RecordTypeFilter filter2 = new RecordTypeFilter(recordId2);
        
        // Get the RMS record ids
        int rmsId1 = toRecordId(filter1);
        // Both lookups finish before any write, so a missing key fails with nothing changed.
        int rmsId2 = toRecordId(filter2);
        
        try {
            byte[] buffer1 = recordStore.getRecord(rmsId1);
            byte[] buffer2 = recordStore.getRecord(rmsId2);
            
            Record a1 = Record.fromBytes(buffer1);
            Record a2 = Record.fromBytes(buffer2);
            
            a1.recordId = recordId2;
            a2.recordId = recordId1;
            
            buffer1 = Record.toBytes(a1);
            buffer2 = Record.toBytes(a2);
            
            recordStore.setRecord(rmsId1, buffer1, 0, buffer1.length);
            recordStore.setRecord(rmsId2, buffer2, 0, buffer2.length);
        }
        catch (RecordStoreException ex) {
            throw new StorageException();
        }
    }


    // Retrieve a list of recordId IDs
    public synchronized int[] getIds() throws RalbezoException {
        ensureOpen();
        
        int[] ids;
        RecordEnumeration records = null;
        try {
            // The array is sized by the total record count. If the filter rejects some records,
            // the trailing entries stay 0.
            ids = new int[recordStore.getNumRecords()];
            
            int i = 0;
            RecordTypeFilter filter = new RecordTypeFilter();
            records = recordStore.enumerateRecords(null, filter, false);
            while (records.hasNextElement()) {
                Record r = Record.fromBytes(records.nextRecord());
                ids[i] = r.recordId;
                i++;
            }
            
        } catch (RecordStoreException e) {
            throw new StorageException();
        }
        finally {
            // The enumeration is released on every path, including failures.
            if (records != null) 
                records.destroy();
        }
        
        return ids;
    }

}
