/*
 * Holds an int id and a text label and converts them to and from the byte form stored in a record
 * store: a big-endian int followed by a modified-UTF-8 string, read back by fromBytes in the same
 * order toBytes writes it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Record {
public static int maxLength = 50;
public static int previewLength = 25;

    public int recordId;
    public String label;

    /**
    * Crea un nuovo record.
    */
    public Record(int recordId, String label) {
        this.recordId = recordId;
        this.label = label;
    }

    /**
    * Costruisce un oggetto Record a partire da un array di bytes.
    * Vedi {@link #toBytes(Record)}
    */
    public static Record fromBytes(byte[] buffer) throws ServiceException {
        ByteArrayInputStream buf = new ByteArrayInputStream(buffer);
        DataInputStream in = new DataInputStream(buf);
        Record result = null;
        try {
            // A truncated buffer makes these reads fail with an EOFException, which is rethrown as
            // a ServiceException.
            int id = in.readInt();
            String lab = in.readUTF();
            result = new Record(id, lab);
        } catch (IOException e) {
            throw new ServiceException(e.toString());
        }
        return result;
    }

    /** Costruisce un array di bytes con il record specificato. */
    public static byte[] toBytes(Record account) throws ServiceException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        try {
            out.writeInt(account.recordId);
            // A label whose encoding exceeds 65535 bytes makes writeUTF throw, which is rethrown
            // as a ServiceException.
            out.writeUTF(account.label);
        } catch (IOException e) {
            throw new ServiceException(e.toString());
        }
        return buf.toByteArray();
    }
}
