/*
 * Holds one account or service-provider entry and converts it to and from a binary layout written
 * with DataOutputStream and read back with DataInputStream. serialize and deserialize must walk
 * the twelve fields in the same order, since the bytes carry no field tags. If one method's order
 * changes and the other does not, every stored record is read back scrambled. Both methods wrap
 * any IOException in a ServiceException that carries the exception's text. The service chooser
 * lists these records by name, and hasParts reports whether firstPartLength is set.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// an account (or service provider) record
public final class AccountRecord
{
	public int id;
	
	public int position;
	
	public String name;
	
	public boolean italianOnly;
	
	public int maxLength;
	
	/**
	 * Read back with readByte, so it is signed and holds -128 to 127.
	 */
	public byte captchaLength;
	
	public boolean usesSignature;
	
	/**
	 * Private with no accessor here, so it is set only by the constructor and leaves the object
	 * only through serialize.
	 */
	private int sessionId;
	
	/**
	 * The empty default is overwritten by the constructor's argument, so a null passed in replaces
	 * it.
	 */
	public String description = "";
	
	public int firstPartLength;
	
	public int partLength;
	
	public boolean captchaCaseSensitive;
	
	//********************************************************************************
	
	public AccountRecord(int id, int position, String name, boolean italianOnly, int maxLength, byte captchaLength, boolean usesSignature, int sessionId, String description, int firstPartLength, int partLength, boolean captchaCaseSensitive)
	{
		this.id = id;
		this.position = position;
		this.name = name;
		this.italianOnly = italianOnly;
		this.maxLength = maxLength;
		this.captchaLength = captchaLength;
		this.usesSignature = usesSignature;
		this.sessionId = sessionId;
		this.description = description;
		this.firstPartLength = firstPartLength;
		this.partLength = partLength;
		this.captchaCaseSensitive = captchaCaseSensitive;
	}
	
	//********************************************************************************
	
	public final boolean hasParts()
	{
		// Any nonzero firstPartLength counts, including a negative one.
		if (this.firstPartLength != 0)
			return true;
		else
			return false;
	}
	
	//********************************************************************************
	// data de/serialization methods
	
	public static AccountRecord deserialize(byte[] data)
		throws ServiceException
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bis);
		
		int id;
		int position;
		String name;
		boolean italianOnly;
		int maxLength;
		byte captchaLength;
		boolean usesSignature;
		int sessionId;
		String description;
		int firstPartLength;
		int partLength;
		boolean captchaCaseSensitive;
		
		try
		{
			// Fields are read in exactly the order serialize writes them. Input that ends early
			// raises an EOFException, which the catch below turns into a ServiceException, so no
			// partial record is built.
			id = dis.readInt();
			position = dis.readInt();
			name = dis.readUTF();
			italianOnly = dis.readBoolean();
			maxLength = dis.readInt();
			captchaLength = dis.readByte();
			usesSignature = dis.readBoolean();
			sessionId = dis.readInt();
			description = dis.readUTF();
			firstPartLength = dis.readInt();
			partLength = dis.readInt();
			captchaCaseSensitive = dis.readBoolean();
		}
		catch (IOException e)
		{
			throw new ServiceException(e.toString());
		}
		
		// Every local is assigned inside the try and the catch always throws, so the compiler
		// accepts them as set here.
		return new AccountRecord(id, position, name, italianOnly, maxLength, captchaLength, usesSignature, sessionId, description, firstPartLength, partLength, captchaCaseSensitive);
	}
	
	//********************************************************************************
	
	public static byte[] serialize(AccountRecord record)
		throws ServiceException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		
		try
		{
			dos.writeInt(record.id);
			dos.writeInt(record.position);
			// writeUTF throws an uncaught NullPointerException if name or description is null.
			// The layout is 32 bytes plus both strings' encoded bytes, e.g. name "abc" and
			// description "" give 35 bytes.
			dos.writeUTF(record.name);
			dos.writeBoolean(record.italianOnly);
			dos.writeInt(record.maxLength);
			dos.writeByte(record.captchaLength);
			dos.writeBoolean(record.usesSignature);
			dos.writeInt(record.sessionId);
			dos.writeUTF(record.description);
			dos.writeInt(record.firstPartLength);
			dos.writeInt(record.partLength);
			dos.writeBoolean(record.captchaCaseSensitive);
		}
		catch (IOException exception)
		{
			throw new ServiceException(exception.toString());
		}
		
		// DataOutputStream writes straight through to the byte stream without buffering, so no
		// flush is needed before copying the bytes out.
		return bos.toByteArray();
	}
	
	//********************************************************************************
}
