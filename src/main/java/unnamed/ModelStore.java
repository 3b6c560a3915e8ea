package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * Stores models as serialized ServiceRecord entries and finds them by serviceId through a
 * MessageFilter, not by raw record id.
 */
public final class ModelStore extends RecordStore2 {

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

    public final int addModel(ServiceRecord record) throws RalbezoException {
        // The next record id must be read before addRecord, because it becomes both serviceId and
        // the starting categoryId, so each new model gets a distinct position value.
        int next = super.getNextRecordId();
        record.accountId = next;
        record.position = next;
        super.addRecord(ServiceRecord.toBytes(record));
        return next;
    }

    public final void updateModel(ServiceRecord record) throws RalbezoException {
        int recordId = findRecordId(new MessageFilter(record.accountId));
        super.setRecord(recordId, ServiceRecord.toBytes(record));
    }

    public final void deleteRecord(int serviceId) throws RalbezoException {
        int recordId = findRecordId(new MessageFilter(serviceId));
        super.deleteRecord(recordId);
    }

    public final ServiceRecord getModel(int serviceId) throws RalbezoException {
        return ServiceRecord.fromBytes(getRecord(new MessageFilter(serviceId)));
    }

    /**
     * Rewrites every record so that only the model whose serviceId equals selectedServiceId is
     * enabled. An id that matches no model leaves all of them disabled.
     */
    public final synchronized void selectModel(int selectedServiceId) throws RalbezoException {
        RecordEnumeration n = null;
        try {
            n = recordStore.enumerateRecords(null, null, false);
            while (n.hasNextElement()) {
                byte[] data = n.nextRecord();
                ServiceRecord record = ServiceRecord.fromBytes(data);
                if (selectedServiceId == record.accountId) {
                    record.isDefault = true;
                } else {
                    record.isDefault = false;
                }
                data = ServiceRecord.toBytes(record);
                // Each write looks the record up again by serviceId, so one search runs per
                // record.
                updateModel(record);
            }
        } catch (RecordStoreException e) {
            throw new StorageException(e.toString());
        }
        finally {
            if (n != null) n.destroy();
        }
    }

    // Exchanges the list positions of the two models.
    public final synchronized void swapPositions(int serviceId1, int serviceId2) throws RalbezoException {
        // Both lookups run before any write, so if either one throws, nothing is changed.
        int recordId1 = findRecordId(new MessageFilter(serviceId1));
        int recordId2 = findRecordId(new MessageFilter(serviceId2));
        ServiceRecord service1;
        ServiceRecord service2;
        try {
            service1 = ServiceRecord.fromBytes(recordStore.getRecord(recordId1));
            service2 = ServiceRecord.fromBytes(recordStore.getRecord(recordId2));
            // Only categoryId is exchanged. serviceId stays the same, so callers keep addressing
            // each model by the same id.
            int tmp = service1.position;
            service1.position = service2.position;
            service2.position = tmp;
            byte[] data1 = ServiceRecord.toBytes(service1);
            byte[] data2 = ServiceRecord.toBytes(service2);
            // These are two separate writes. If the second one fails, both models are left holding
            // the same categoryId.
            recordStore.setRecord(recordId1, data1, 0, data1.length);
            recordStore.setRecord(recordId2, data2, 0, data2.length);
        } catch (RecordStoreException e) {
            throw new StorageException();
        }
    }

    public final synchronized boolean hasRecordsFor(int accountId) throws RalbezoException {
        RecordEnumeration e = null;
        try {
            e = recordStore.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                byte[] recordBytes = e.nextRecord();
                ServiceRecord model = ServiceRecord.fromBytes(recordBytes);
                // A model counts for accountId when its sortOrder equals accountId.
                if (model.providerId == accountId) {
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

    public final synchronized void deleteByGroup(int accountId) throws RalbezoException {
        RecordEnumeration e = null;
        try {
            e = recordStore.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                byte[] recordBytes = e.nextRecord();
                ServiceRecord model = ServiceRecord.fromBytes(recordBytes);
                if (model.providerId == accountId) {
                    // Each match is deleted through its own lookup by serviceId.
                    deleteRecord(model.accountId);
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
                ServiceRecord model = ServiceRecord.fromBytes(recordBytes);
                ids[i++] = model.accountId;
            }
            return ids;
        } catch (RecordStoreException e2) {
            throw new StorageException();
        } finally {
            if (e != null) e.destroy();
        }
    }
}
