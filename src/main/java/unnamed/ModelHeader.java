package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Serialized layout is name, then number, both as modified UTF-8 strings, then version as a
 * 4-byte big-endian int.
 */
public final class ModelHeader {

    public String name;
    public String number;
    private int version;

    private ModelHeader(String name, String number, int version) {
        this.name = name;
        this.number = number;
        this.version = version;
    }

    /**
     * Instances built here always start at version 0. Any other version comes only from fromBytes.
     */
    public ModelHeader(String name, String number) {
        this(name, number, 0);
    }

    public final String toString() {
        return new StringBuffer().append(name).append(" ").append(number).toString();
    }

    public static ModelHeader fromBytes(byte[] b) throws ServiceException {
        ByteArrayInputStream bais = new ByteArrayInputStream(b);
        DataInputStream dis = new DataInputStream(bais);
        String name;
        String number;
        int version;
        try {
            // Fields must be read in the same order toBytes writes them. Short or truncated input
            // raises ServiceException.
            name = dis.readUTF();
            number = dis.readUTF();
            version = dis.readInt();
        } catch (IOException e) {
            throw new ServiceException(e.toString());
        }
        return new ModelHeader(name, number, version);
    }

    public static byte[] toBytes(ModelHeader header) throws ServiceException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // A null name or number throws here. A string whose encoding is longer than 65535
            // bytes makes writeUTF fail.
            dos.writeUTF(header.name);
            dos.writeUTF(header.number);
            dos.writeInt(header.version);
        } catch (IOException e) {
            throw new ServiceException(e.toString());
        }
        return baos.toByteArray();
    }
}
