/*
 * Wraps the inherited recordStore with lookups by RecordFilter and plain add, set, delete, next-id
 * and count operations. Each RecordStoreException is turned into the module's own exception types.
 * findRecordId returns the first matching record id, and getRecord builds on it, so a failed match
 * surfaces as NotFoundException before any read happens. Every method is synchronized on the store
 * object.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStoreException;

/**
 * A RecordStore whose records are found through a RecordFilter.
 */
public abstract class FilteredRecordStore extends RecordStoreBase {
    public FilteredRecordStore(String name) {
        super(name);
    }

    public final synchronized int findRecordId(RecordFilter filter) throws RalbezoException {
        RecordEnumeration rs = null;
        try {
            // No comparator is given, so the enumeration order is not defined. When several
            // records match, which one comes first is not fixed.
            rs = recordStore.enumerateRecords(filter, null, false);
            if (rs.hasNextElement()) {
                return rs.nextRecordId();
            }
        } catch (RecordStoreException e) {
            throw new StorageException();
        } finally {
            // The enumeration is destroyed on every exit path, including the early return and the
            // NotFoundException below.
            if (rs != null) {
                rs.destroy();
            }
        }
        throw new NotFoundException();
    }

    public final synchronized byte[] getRecord(RecordFilter filter) throws RalbezoException {
        try {
            // A missing match throws NotFoundException from findRecordId, and it passes through
            // unchanged. Only errors reading the record itself become StoreException.
            return recordStore.getRecord(findRecordId(filter));
        } catch (RecordStoreException e) {
            throw new StoreException();
        }
    }

    public final synchronized int addRecord(byte[] data) throws RalbezoException {
        try {
            return recordStore.addRecord(data, 0, data.length);
        } catch (RecordStoreException e) {
            throw new StoreException();
        }
    }

    public final synchronized void setRecord(int i, byte[] data) throws RalbezoException {
        try {
            recordStore.setRecord(i, data, 0, data.length);
        } catch (RecordStoreException e) {
            throw new StoreException();
        }
    }

    public synchronized void deleteRecord(int i) throws RalbezoException {
        try {
            recordStore.deleteRecord(i);
        } catch (RecordStoreException e) {
            throw new StoreException();
        }
    }

    public final synchronized int getNextRecordId() throws RalbezoException {
        try {
            return recordStore.getNextRecordID();
        } catch (RecordStoreException e) {
            throw new StorageException();
        }
    }

    public synchronized boolean isEmpty() throws RalbezoException {
        try {
            return recordStore.getNumRecords() == 0;
        } catch (Exception e) {
            // Any exception here becomes a StorageException, not only a RecordStoreException.
            throw new StorageException();
        }
    }
}
