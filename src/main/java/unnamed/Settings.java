/*
 * Keeps the app settings as fixed record slots in one record store, each read or written through
 * DataCodec by record id. On first open, an empty store gets eleven zero int records followed by
 * seven empty string records. The accessors address these as ids 1 to 11 for the ints and 12
 * onward for the strings. Most getters turn a storage failure into a default and most setters
 * swallow failures, while the username and password accessors let exceptions through. Several
 * booleans are stored inverted so that the zeroed defaults read as true.
 */
package unnamed;

import javax.microedition.rms.RecordStoreException;

public final class Settings extends RecordStoreBase {
    /**
     * getSentSavingLimit indexes this array, so the stored index must be 0..3.
     */
    private int[] sentSavingLimits = new int[] {0, 10, 20, 30};
    
    public Settings(String rsName) throws RalbezoException {
        super(rsName);
        
        ensureOpen();
    }
    
    /**
     * Runs the same check as the constructor, adding defaults only to a store with no records.
     */
    public final void resetRecords() throws RalbezoException {
        ensureOpen();
    }
    
    public final void ensureOpen() throws StorageException {
        super.ensureOpen();
        
        try {
            byte[] tmp;

            // A partly filled store is left as it is; only a store with zero records gets the
            // defaults.
            if(recordStore.getNumRecords() == 0) {
                //defaults: 11 int records followed by 7 string records
                tmp = DataCodec.writeInt(0);
                for(int i=0;i<11;i++) {
                    recordStore.addRecord(tmp, 0, tmp.length);
                }

                tmp = DataCodec.writeString("");
                for(int i=0;i<7;i++) {
                    recordStore.addRecord(tmp, 0, tmp.length);
                }
            }
        } catch(RecordStoreException e) {
            // Both record store failures and codec failures are reported as StorageException.
            throw new StorageException(e.toString());
        } catch(RalbezoException e) {
            throw new StorageException(e.toString());
        }
    }
    
    synchronized private byte[] readRecord(int index) throws StorageException {
        try {
            // An id above the record count yields null rather than an exception.
            if(index > recordStore.getNumRecords()) {
                return null;
            }

            return recordStore.getRecord(index);
        } catch(RecordStoreException e) {
           throw new StorageException(e.toString());
        }
    }
    
    private int readInt(int index) throws StorageException, RalbezoException {
        try {
            return DataCodec.readInt(readRecord(index));
        } catch(ServiceException e) {
            throw new StorageException(e.toString());
        }
    }

    private String readString(int index) throws StorageException, RalbezoException {
        try {
            return DataCodec.readString(readRecord(index));
        } catch(ServiceException e) {
            throw new StorageException(e.toString());
        }
    }
    
    synchronized private void writeRecord(int index,byte[] data) throws StoreException, RalbezoException {
        try {
            // Writes never add records: a slot id above the record count throws, so every slot
            // must have been created by ensureOpen first.
            if(index > recordStore.getNumRecords()) {
                throw new StoreException();
            }
            recordStore.setRecord(index,data,0,data.length);
        } catch(RecordStoreException e) {
            throw new StoreException(e.toString());
        }
    }

    private void writeInt(int index,int value) throws StoreException, RalbezoException {
        try {
            writeRecord(index, DataCodec.writeInt(value));
        } catch(ServiceException e) {
            throw new StoreException(e.toString());
        }
    }

    synchronized private void writeString(int index,String data) throws StoreException, RalbezoException {
        try {
            writeRecord(index, DataCodec.writeString(data));
        } catch(ServiceException e) {
            throw new StoreException(e.toString());
        }
    }
    
    /**
     * A read failure counts as enabled here. isCharCounterEnabled treats a failure as disabled instead.
     */
    public final boolean isAddressBookEnabled() {
        try {
            // Slot 1 uses 1 for on, so the zeroed default reads as disabled.
            if(readInt(1) == 1) {
                return true;
            }
        } catch(RalbezoException e) {
            return true;
        }
        return false;
    }
    
    public final void setAddressBookEnabled(boolean bool) {
        try {
            writeInt(1, bool ? 1 : 0);
        } catch(RalbezoException e) {}
    }
    
    public final boolean isCharCounterEnabled() {
        try {
            // Slot 2 uses 1 for on, so the zeroed default is off, and a failed read also reports
            // off.
            if(readInt(2) == 1) {
                return true;
            }
        } catch(RalbezoException e) {
            return false;
        }
        return false;
    }

    public final void setCharCounterEnabled(boolean bool) {
        try {
            writeInt(2, bool ? 1 : 0);
        } catch(RalbezoException e) {}
    }
    
    /**
     * Stored inverted: 0 means open, so the zeroed defaults read as open.
     */
    public final boolean isKeepConnectionOpen() {
        try {
            if(readInt(5) == 0) {
                return true;
            }
        } catch(RalbezoException e) {
            return true;
        }
        return false;
    }
    
    public final void setKeepConnectionOpen(boolean bool) {
        try {
            writeInt(5, bool ? 0 : 1);
        } catch(RalbezoException e) {}
    }
    
    public final boolean isHttpConnection() {
        try {
            // Slot 6 is inverted like slot 5: 0 means an HTTP connection, and a read failure also
            // counts as HTTP.
            if(readInt(6) == 0) {
                return true;
            }
        } catch(RalbezoException e) {
            return true;
        }
        return false;
    }
    
    public final void setHttpConnection(boolean bool) {
        try {
            writeInt(6, bool ? 0 : 1);
        } catch(RalbezoException e) {}
    }
    
    public final boolean isImageQualityHigh() {
        try {
            // Slot 7 is inverted as well: 0, the default, means high quality, and a failure also
            // reads as high.
            if(readInt(7) == 0) {
                return true;
            }
        } catch(RalbezoException e) {
            return true;
        }
        
        return false;
    }

    /**
     * Returns 1 when the image quality is low. buildSendUrl sends this value as "q".
     */
    public final int getImageQualityCode() {
        return (isImageQualityHigh() ? 0 : 1);
    }
    
    public final void setImageQualityHigh(boolean bool) {
        try {
            writeInt(7, bool ? 0 : 1);
        } catch(RalbezoException e) {}
    }

    public final int getSentSavingIndex() {
        try {
            // Slot 8 holds an index into sentSavingLimits, not a count.
            return readInt(8);
        } catch(RalbezoException e) {
            return 0;
        }
    }

    public final void setSentSavingIndex(int index) {
        try {
            writeInt(8, index);
        } catch(RalbezoException e) {}
    }

    public final int getSentSavingLimit() {
        // Maps the index to a limit, so index 2 gives 20; index 0 gives 0, which
        // isSentSavingEnabled reports as disabled.
        return sentSavingLimits[getSentSavingIndex()];
    }
    
    public final int getLastMessageMode() {
        try {
            // Slot 4 holds the mode: 0 shows the last message in both the menu and the editor, 1
            // only in the menu, 2 only in the editor, and 3 in neither.
            return readInt(4);
        } catch(RalbezoException e) {
            return 0;
        }
    }

    /**
     * Mode 3 clears the last message fields before the mode is stored. setLastText skips writes
     * while the stored mode is already 3, so switching from 3 to 3 leaves the name unchanged.
     */
    public final void setLastMessageMode(int value) {
        if(value == 3) { //clear the last message
            setLastText("");
            setLastNumber("");
            setLastAccountId(0);
        }
        
        try {
            // Written after the clearing, since setLastText checks the stored mode and would skip
            // the clear if 3 were already saved.
            writeInt(4, value);
        } catch(RalbezoException e) {}
    }

    public final String getUsername() throws RalbezoException {
        // Unlike most getters, the credential accessors pass read and write failures on to the
        // caller.
        return readString(12);
    }

    public final void setUsername(String username) throws RalbezoException {
        writeString(12, username);
    }

    public final String getPassword() throws RalbezoException {
        return readString(13);
    }

    public final void setPassword(String password) throws RalbezoException {
        writeString(13, password);
    }
    
    public final int getTotalSent() {
        try {
            // Slot 3 holds the running total; a failed read reports 0.
            return readInt(3);
        } catch(RalbezoException e) {
            return 0;
        }
    }
   
    public final void setTotalSent(int value) {
        try {
            writeInt(3, value);
        } catch(RalbezoException e) {}
    }

    public final String getLastText() {
        try {
            return readString(14);
        } catch(RalbezoException e) {
            return "";
        }
    }

    public final void setLastText(String value) { //ignored while the last message mode is 3
        if(getLastMessageMode()!=3) {
            try {
                writeString(14, value);
            } catch(RalbezoException e) {}
        }
    }
    
    public final String getLastNumber() {
        try {
            return readString(15);
        } catch(RalbezoException e) {
            return "";
        }
    }

    public final void setLastNumber(String value) {
        try {
            // Unlike setLastText, the number and the account id are written whatever the mode.
            writeString(15, value);
        } catch(RalbezoException e) {}
    }
    
    public final int getLastAccountId() {
        try {
            return readInt(9);
        } catch(RalbezoException e) {
            return 0;
        }
    }

    public final void setLastAccountId(int value) {
        try {
            // Slot 9 holds the account id of the last message; 0 is the cleared value that mode 3
            // sets.
            writeInt(9, value);
        } catch(RalbezoException e) {}
    }
    
    /**
     * Mode 0 satisfies both this check and isLastMessageInEditor.
     */
    public final boolean isLastMessageInMenu() {
        if(getLastMessageMode() == 0 || getLastMessageMode() == 1) {
            return true;
        }
        return false;
    }
    
    public final boolean isSentSavingEnabled() {
        // Index 0 is the only disabled value.
        if(getSentSavingIndex() != 0 ) {
            return true;
        } else {
            return false;
        }
    }
    
    public final boolean isLastMessageInEditor() {
        if(getLastMessageMode() == 0 || getLastMessageMode() == 2) {
            return true;
        }
        return false;
    }
}
