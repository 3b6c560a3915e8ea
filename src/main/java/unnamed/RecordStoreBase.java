package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Base class for RMS implementations.
 * Keeps a reference to the underlying RecordStore, opened on demand.
 */
public abstract class RecordStoreBase {
    /**
     * Null until ensureOpen succeeds, and null again after closeStore.
     */
    public RecordStore recordStore;
    private String storeName;

    /** Create a new stub for an underlying RMS */
    public RecordStoreBase(String name) {
        storeName = name;
    }

    /** Close underlying RMS */
    public final void closeStore() {
        // Errors are ignored, even when the store was never opened. The field is cleared so the
        // next ensureOpen reopens the store.
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
        recordStore = null;
    }

    /**
    * Open underlying RMS, creating it if needed.
    * Put a reference to the RecordStore in <code>recordStore</code> field.
    */
    public void ensureOpen() throws StorageException {
        if (recordStore == null) {
            try {
                // Passing true creates the store on first use; later calls reuse the open handle.
                recordStore = RecordStore.openRecordStore(storeName, true);
            } catch (RecordStoreException e) {
                throw new StorageException("Errore lettura dei dati dal dispositivo");
            }
        }
    }

}
