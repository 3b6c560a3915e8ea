/*
 * Converts a sent-log entry to and from bytes with Data streams, both methods walking the four
 * fields in the same order. Any IOException is wrapped in a ServiceException carrying its text, so
 * callers see one exception type for encode and decode failures.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A sent SMS as kept in the sent log. Its byte layout is id, recipient, text, accountId.
 */
public final class SmsRecord
{
	// preview size
	public static int previewLength = 20;
	
	public long id;
	public String recipient;
	public String text;
	public int accountId;
	
	//********************************************************************************
	
	public SmsRecord(long id, String recipient, String text, int accountId)
	{
		this.id = id;
		this.recipient = recipient;
		this.text = text;
		this.accountId = accountId;
	}
	
	//********************************************************************************
	// data de/serialization methods
	
	public static SmsRecord deserialize(byte[] data)
		throws ServiceException
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		
		long id;
		String recipient;
		String text;
		int accountId;
		
		try
		{
			// A stream that ends before all four fields are read raises an EOFException, reported
			// as a ServiceException.
			id = dis.readLong();
			recipient = dis.readUTF();
			text = dis.readUTF();
			accountId = dis.readInt();
		}
		catch (IOException e)
		{
			throw new ServiceException(e.toString());
		}
		
		return new SmsRecord(id, recipient, text, accountId);
	}
	
	//********************************************************************************
	
	public static byte[] serialize(SmsRecord record)
		throws ServiceException
	{
		// The size is 8 bytes for id, 2 plus the encoded bytes for each string, and 4 for
		// accountId. For example, recipient "123" and text "hi" give 8 + 5 + 4 + 4 = 21 bytes.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		
		try
		{
			dos.writeLong(record.id);
			dos.writeUTF(record.recipient);
			// writeUTF rejects a string whose encoding exceeds 65535 bytes with an IOException,
			// which becomes a ServiceException; a null recipient or text throws
			// NullPointerException instead.
			dos.writeUTF(record.text);
			dos.writeInt(record.accountId);
		}
		catch (IOException exception)
		{
			throw new ServiceException(exception.toString());
		}
		
		return bos.toByteArray();
	}
	
	//********************************************************************************
}
