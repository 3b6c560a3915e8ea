/*
 * Stores provider account definitions as serialized AccountRecord bytes. Each provider is found by
 * its id field through AccountRecordFilterComparator, not by its record store id. ensureOpen adds
 * eight default providers whenever the opened store holds no records, and both the constructor and
 * reset go through it. Update, delete and get first translate a provider id into the record id of
 * the first matching record.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * Record Store dei provider
 */
public final class ProviderStore extends FilteredRecordStore {

    public ProviderStore(String name) throws RalbezoException {
        super(name);
        // Opening and seeding happen in the constructor, so a StorageException here stops
        // construction.
        ensureOpen();
    }

    public final void reset() throws RalbezoException {
        ensureOpen();
    }

    /**
     * Seeding runs only when the store holds zero records. A store holding even one record keeps
     * its contents untouched.
     */
    public final void ensureOpen() throws StorageException {
        super.ensureOpen();
        try {
            if (recordStore.getNumRecords() == 0) {
                AccountRecord account;
                // Ralbezo Easy
                account = new AccountRecord(1, 1, "Ralbezo Easy", true, 160, (byte) 5, true, 0, "", 0, 0, false);
                super.addRecord(AccountRecord.serialize(account));
                // Ralbezo Premium
                account = new AccountRecord(10, 2, "Ralbezo Premium", true, 160, (byte) 5, true, 0, "", 0, 0, false);
                super.addRecord(AccountRecord.serialize(account));
                // Alice
                account = new AccountRecord(3, 3, "Alice - ADSL", true, 150, (byte) 5, true, 10, "", 0, 0, false);
                super.addRecord(AccountRecord.serialize(account));
                // TIM
                account = new AccountRecord(5, 4, "Tim.it", true, 146, (byte) 5, true, 10, "", 0, 0, false);
                super.addRecord(AccountRecord.serialize(account));
                // Vodafone
                account = new AccountRecord(4, 5, "Vodafone.it", true, 360, (byte) 5, true, 100, "", 154, 154, false);
                super.addRecord(AccountRecord.serialize(account));
                // Vodafone (email)
                account = new AccountRecord(7, 6, "Vodafone via mail", true, 132, (byte) 10, false, 10, "", 0, 0, false);
                super.addRecord(AccountRecord.serialize(account));
                // Vodafone (MMS)
                account = new AccountRecord(8, 7, "MMS Vodafone", true, 8000, (byte) 10, false, 100, "", 0, 0, false);
                super.addRecord(AccountRecord.serialize(account));
                account = new AccountRecord(6, 8, "Tin.it - Virgilio.it", false, 160, (byte) 10, true, 10, "", 0, 0, false);
                super.addRecord(AccountRecord.serialize(account));
            }
        } catch (RecordStoreException e) {
            // Both record store errors and serialization or add failures are rethrown as
            // StorageException, carrying the original exception's text.
            throw new StorageException(e.toString());
        } catch (RalbezoException e) {
            throw new StorageException(e.toString());
        }
    }

    private int findIdByKey(AccountRecordFilterComparator filter) throws RalbezoException {
        return super.findRecordId(filter);
    }

    public final int addProvider(AccountRecord account) throws RalbezoException {
        return super.addRecord(AccountRecord.serialize(account));
    }

    public final void updateProvider(AccountRecord account) throws RalbezoException {
        // The provider is looked up by account.id, so it must already be stored. Otherwise
        // NotFoundException propagates and nothing is written.
        super.setRecord(findIdByKey(new AccountRecordFilterComparator(account.id)), AccountRecord.serialize(account));
    }

    /**
     * Overrides the inherited delete, but the argument here is a provider id, which is first
     * translated into the matching record's id.
     */
    public final void deleteRecord(int accountId) throws RalbezoException {
        super.deleteRecord(findIdByKey(new AccountRecordFilterComparator(accountId)));
    }

    public final AccountRecord getProvider(int accountId) throws RalbezoException {
        return AccountRecord.deserialize(getRecord(new AccountRecordFilterComparator(accountId)));
    }

    /**
     * The array is sized from getNumRecords before enumerating. Provider ids come out in the order
     * the comparator sorts their records, not in record store id order.
     */
    public final synchronized int[] getProviderIds() throws RalbezoException {
        RecordEnumeration rs = null;
        try {
            int[] ids = new int[recordStore.getNumRecords()];
            int i = 0;
            AccountRecordFilterComparator comparator = new AccountRecordFilterComparator();
            rs = recordStore.enumerateRecords(null, comparator, false);
            while (rs.hasNextElement()) {
                ids[i] = (AccountRecord.deserialize(rs.nextRecord())).id;
                i++;
            }
            return ids;
        } catch (RecordStoreException e) {
            throw new StorageException();
        } finally {
            if (rs != null) {
                rs.destroy();
            }
        }
    }
}
