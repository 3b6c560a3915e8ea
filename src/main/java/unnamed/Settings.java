package unnamed;

import javax.microedition.rms.RecordStoreException;

/**
 * Settings kept as fixed record ids in one record store. Ints and strings are encoded through
 * DataCodec.
 */
public final class Settings extends RecordStoreBase {
    /**
     * getSoundValue indexes this array, so the stored sound index must be 0..3.
     */
    private int[] intervalValues = new int[] {0, 10, 20, 30};
    
    public Settings(String rsName) throws RalbezoException {
        super(rsName);
        
        ensureOpen();
    }
    
    /**
     * Existing records are left as they are. Defaults are written only when the store is empty.
     */
    public final void resetRecords() throws RalbezoException {
        ensureOpen();
    }
    
    public final void ensureOpen() throws StorageException {
        super.ensureOpen();
        
        try {
            byte[] tmp;

            // Ids in a new record store start at 1, so the ints take ids 1..11 and the strings
            // 12..18. The string getters below use 12..15.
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
            throw new StorageException(e.toString());
        } catch(RalbezoException e) {
            throw new StorageException(e.toString());
        }
    }
    
    synchronized private byte[] readRecord(int index) throws StorageException {
        try {
            // Ids above the record count return null rather than throwing.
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
            // Writes only replace existing records and never add one, so ids must lie within the
            // defaults created above.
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
     * A read failure counts as enabled here. isReportEnabled treats a failure as disabled instead.
     */
    public final boolean isNotifyEnabled() {
        try {
            if(readInt(1) == 1) {
                return true;
            }
        } catch(RalbezoException e) {
            return true;
        }
        return false;
    }
    
    public final void setNotifyEnabled(boolean bool) {
        try {
            writeInt(1, bool ? 1 : 0);
        } catch(RalbezoException e) {}
    }
    
    public final boolean isReportEnabled() {
        try {
            if(readInt(2) == 1) {
                return true;
            }
        } catch(RalbezoException e) {
            return false;
        }
        return false;
    }

    public final void setReportEnabled(boolean bool) {
        try {
            writeInt(2, bool ? 1 : 0);
        } catch(RalbezoException e) {}
    }
    
    /**
     * Stored inverted: 0 means off, so the zeroed defaults read as off.
     */
    public final boolean isAutoSendOff() {
        try {
            if(readInt(5) == 0) {
                return true;
            }
        } catch(RalbezoException e) {
            return true;
        }
        return false;
    }
    
    public final void setAutoSendOff(boolean bool) {
        try {
            writeInt(5, bool ? 0 : 1);
        } catch(RalbezoException e) {}
    }
    
    public final boolean isVibrateOff() {
        try {
            if(readInt(6) == 0) {
                return true;
            }
        } catch(RalbezoException e) {
            return true;
        }
        return false;
    }
    
    public final void setVibrateOff(boolean bool) {
        try {
            writeInt(6, bool ? 0 : 1);
        } catch(RalbezoException e) {}
    }
    
    public final boolean isLedOff() {
        try {
            if(readInt(7) == 0) {
                return true;
            }
        } catch(RalbezoException e) {
            return true;
        }
        
        return false;
    }

    /**
     * Returns 1 when the LED is on. buildSendUrl sends this value as "q".
     */
    public final int getLedState() {
        return (isLedOff() ? 0 : 1);
    }
    
    public final void setLedOff(boolean bool) {
        try {
            writeInt(7, bool ? 0 : 1);
        } catch(RalbezoException e) {}
    }

    public final int getSoundIndex() {
        try {
            return readInt(8);
        } catch(RalbezoException e) {
            return 0;
        }
    }

    public final void setSoundIndex(int index) {
        try {
            writeInt(8, index);
        } catch(RalbezoException e) {}
    }

    /**
     * Example: index 2 gives 20.
     */
    public final int getSoundValue() {
        return intervalValues[getSoundIndex()];
    }
    
    public final int getSendMode() {
        try {
            return readInt(4);
        } catch(RalbezoException e) {
            return 0;
        }
    }

    /**
     * Mode 3 clears the custom sender fields before the mode is stored. setSenderName skips writes
     * while the stored mode is already 3, so switching from 3 to 3 leaves the name unchanged.
     */
    public final void setSendMode(int value) {
        if(value == 3) { //clear custom if set
            setSenderName("");
            setSenderAddress("");
            setSmsLimit(0);
        }
        
        try {
            writeInt(4, value);
        } catch(RalbezoException e) {}
    }

    /**
     * Unlike the other getters, the credential getters pass read failures to the caller.
     */
    public final String getUsername() throws RalbezoException {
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
    
    public final int getPrefixMode() {
        try {
            return readInt(3);
        } catch(RalbezoException e) {
            return 0;
        }
    }
   
    public final void setPrefixMode(int value) {
        try {
            writeInt(3, value);
        } catch(RalbezoException e) {}
    }

    public final String getSenderName() {
        try {
            return readString(14);
        } catch(RalbezoException e) {
            return "";
        }
    }

    public final void setSenderName(String value) { //ignored while send mode is 3
        if(getSendMode()!=3) {
            try {
                writeString(14, value);
            } catch(RalbezoException e) {}
        }
    }
    
    public final String getSenderAddress() {
        try {
            return readString(15);
        } catch(RalbezoException e) {
            return "";
        }
    }

    public final void setSenderAddress(String value) {
        try {
            writeString(15, value);
        } catch(RalbezoException e) {}
    }
    
    public final int getSmsLimit() {
        try {
            return readInt(9);
        } catch(RalbezoException e) {
            return 0;
        }
    }

    public final void setSmsLimit(int value) {
        try {
            writeInt(9, value);
        } catch(RalbezoException e) {}
    }
    
    /**
     * Mode 0 satisfies both this check and isSendModeAdvanced.
     */
    public final boolean isSendModeBasic() {
        if(getSendMode() == 0 || getSendMode() == 1) {
            return true;
        }
        return false;
    }
    
    public final boolean isSoundSet() {
        if(getSoundIndex() != 0 ) {
            return true;
        } else {
            return false;
        }
    }
    
    public final boolean isSendModeAdvanced() {
        if(getSendMode() == 0 || getSendMode() == 2) {
            return true;
        }
        return false;
    }
}
