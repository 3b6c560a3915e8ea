/*
 * Converts ints, int arrays and strings to and from byte arrays in the Java data stream format,
 * and wraps every IOException in a ServiceException that carries the exception's text. Ints take
 * four big-endian bytes each. Strings take a two-byte length prefix followed by modified UTF-8.
 * Each write method therefore produces bytes that its matching read method accepts.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataCodec {
  /**
   * Reads exactly len ints from the front of data. If data holds fewer than 4*len bytes, the
   * stream ends early and a ServiceException is thrown; bytes after the last int are ignored.
   * Example: {0,0,0,1,0,0,0,2} with len 2 gives {1,2}.
   */
  public static int[] readIntArray(byte data[],int len) throws ServiceException {
    int result[]=new int[len];
    ByteArrayInputStream bis = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bis);

    try {
      for (int i=0;i<len;i++)
        result[i]=dis.readInt();
    } catch (IOException ex) {
      throw new ServiceException(ex.toString());
    }
    return result;
  }

  public static byte[] writeIntArray(int data[]) throws ServiceException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    try {
      for (int i=0;i<data.length;i++)
        dos.writeInt(data[i]);
    } catch (IOException ex) {
      throw new ServiceException(ex.toString());
    }
    return bos.toByteArray();
  }

  public static String readString(byte data[]) throws ServiceException {
    ByteArrayInputStream bis = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bis);

    try {
      return dis.readUTF();
    } catch (IOException ex) {
      throw new ServiceException(ex.toString());
    }
  }

  /**
   * writeUTF fails when the encoded string is longer than 65535 bytes, and that failure surfaces
   * as a ServiceException.
   */
  public static byte[] writeString(String data) throws ServiceException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    try {
      dos.writeUTF(data);
    } catch (IOException ex) {
      throw new ServiceException(ex.toString());
    }
    return bos.toByteArray();
  }

  public static int readInt(byte data[]) throws ServiceException {
    ByteArrayInputStream bis = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bis);

    try {
      return dis.readInt();
    } catch (IOException ex) {
      throw new ServiceException(ex.toString());
    }
  }

  /**
   * Example: 258 becomes the four bytes {0,0,1,2}.
   */
  public static byte[] writeInt(int data) throws ServiceException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    try {
      dos.writeInt(data);
    } catch (IOException ex) {
      throw new ServiceException(ex.toString());
    }
    return bos.toByteArray();
  }
}
