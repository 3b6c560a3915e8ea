package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * Stores accounts as serialized ServiceRecord entries and finds them by accountId through a
 * MessageFilter, not by raw record id.
 */
public final class ModelStore extends FilteredRecordStore {

    public ModelStore(String name) throws StorageException {
        super(name);
        ensureOpen();
    }

    public final void reopen() throws RalbezoException {
        ensureOpen();
    }

    public final void ensureOpen() throws StorageException  {
        super.ensureOpen();
    }

    private int findRecordId(MessageFilter record) throws RalbezoException {
        return super.findRecordId(record);
    }

    public final int addAccount(ServiceRecord record) throws RalbezoException {
        // The next record id must be read before addRecord, because it becomes both accountId and
        // the starting position, so each new account gets a distinct position.
        int next = super.getNextRecordId();
        record.accountId = next;
        record.position = next;
        super.addRecord(ServiceRecord.toBytes(record));
        return next;
    }

    public final void updateAccount(ServiceRecord record) throws RalbezoException {
        int recordId = findRecordId(new MessageFilter(record.accountId));
        super.setRecord(recordId, ServiceRecord.toBytes(record));
    }

    public final void deleteRecord(int accountId) throws RalbezoException {
        int recordId = findRecordId(new MessageFilter(accountId));
        super.deleteRecord(recordId);
    }

    public final ServiceRecord getAccount(int accountId) throws RalbezoException {
        return ServiceRecord.fromBytes(getRecord(new MessageFilter(accountId)));
    }

    /**
     * Rewrites every record so that only the account whose accountId equals defaultAccountId is
     * the default. An id that matches no account leaves none of them the default.
     */
    public final synchronized void setDefaultAccount(int defaultAccountId) throws RalbezoException {
        RecordEnumeration n = null;
        try {
            n = recordStore.enumerateRecords(null, null, false);
            while (n.hasNextElement()) {
                byte[] data = n.nextRecord();
                ServiceRecord record = ServiceRecord.fromBytes(data);
                if (defaultAccountId == record.accountId) {
                    record.isDefault = true;
                } else {
                    record.isDefault = false;
                }
                // Each write looks the record up again by accountId, so one search runs per
                // record.
                updateAccount(record);
            }
        } catch (RecordStoreException e) {
            throw new StorageException(e.toString());
        }
        finally {
            if (n != null) n.destroy();
        }
    }

    // Exchanges the list positions of the two accounts.
    public final synchronized void swapPositions(int accountId1, int accountId2) throws RalbezoException {
        // Both lookups run before any write, so if either one throws, nothing is changed.
        int recordId1 = findRecordId(new MessageFilter(accountId1));
        int recordId2 = findRecordId(new MessageFilter(accountId2));
        ServiceRecord account1;
        ServiceRecord account2;
        try {
            account1 = ServiceRecord.fromBytes(recordStore.getRecord(recordId1));
            account2 = ServiceRecord.fromBytes(recordStore.getRecord(recordId2));
            // Only position is exchanged. accountId stays the same, so callers keep addressing
            // each account by the same id.
            int tmp = account1.position;
            account1.position = account2.position;
            account2.position = tmp;
            byte[] data1 = ServiceRecord.toBytes(account1);
            byte[] data2 = ServiceRecord.toBytes(account2);
            // These are two separate writes. If the second one fails, both accounts are left holding
            // the same position.
            recordStore.setRecord(recordId1, data1, 0, data1.length);
            recordStore.setRecord(recordId2, data2, 0, data2.length);
        } catch (RecordStoreException e) {
            throw new StorageException();
        }
    }

    public final synchronized boolean hasAccountsFor(int providerId) throws RalbezoException {
        RecordEnumeration e = null;
        try {
            e = recordStore.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                byte[] recordBytes = e.nextRecord();
                ServiceRecord account = ServiceRecord.fromBytes(recordBytes);
                // An account counts when its providerId equals the given one.
                if (account.providerId == providerId) {
                    return true;
                }
            }
            return false;
        } catch (RecordStoreException e2) {
            throw new StorageException();
        } finally {
            if (e != null) e.destroy();
        }
    }

    public final synchronized void deleteByProvider(int providerId) throws RalbezoException {
        RecordEnumeration e = null;
        try {
            e = recordStore.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                byte[] recordBytes = e.nextRecord();
                ServiceRecord account = ServiceRecord.fromBytes(recordBytes);
                if (account.providerId == providerId) {
                    // Each match is deleted through its own lookup by accountId.
                    deleteRecord(account.accountId);
                }
            }
        } catch (RecordStoreException e2) {
            throw new StorageException();
        } finally {
            if (e != null) e.destroy();
        }
    }

    public final synchronized int[] getAllIds() throws RalbezoException {
        RecordEnumeration e = null;
        try {
            // The array is sized from the total record count, taken before the filter is applied.
            int[] ids = new int[recordStore.getNumRecords()];
            int i = 0;
            MessageFilter filter = new MessageFilter();
            e = recordStore.enumerateRecords(null, filter, false);
            while (e.hasNextElement()) {
                byte[] recordBytes = e.nextRecord();
                ServiceRecord account = ServiceRecord.fromBytes(recordBytes);
                ids[i++] = account.accountId;
            }
            return ids;
        } catch (RecordStoreException e2) {
            throw new StorageException();
        } finally {
            if (e != null) e.destroy();
        }
    }
}
