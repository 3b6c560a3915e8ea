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
	
	public int serviceType;
	
	public String username;
	
	public boolean defaultAccount;
	
	public int credits;
	
	public byte status;
	
	public boolean active;
	
	/**
	 * sessionId is set only by the constructor and is read only when serializing.
	 */
	private int sessionId;
	
	public String password = "";
	
	public int quota;
	
	public int balance;
	
	public boolean verified;
	
	//********************************************************************************
	
	public AccountRecord(int id, int serviceType, String username, boolean defaultAccount, int credits, byte status, boolean active, int sessionId, String password, int quota, int balance, boolean verified)
	{
		this.id = id;
		this.serviceType = serviceType;
		this.username = username;
		this.defaultAccount = defaultAccount;
		this.credits = credits;
		this.status = status;
		this.active = active;
		this.sessionId = sessionId;
		this.password = password;
		this.quota = quota;
		this.balance = balance;
		this.verified = verified;
	}
	
	//********************************************************************************
	
	public final boolean hasQuota()
	{
		// Any nonzero quota counts, including a negative one.
		if (this.quota != 0)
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
		int serviceType;
		String username;
		boolean defaultAccount;
		int credits;
		byte status;
		boolean active;
		int sessionId;
		String password;
		int quota;
		int balance;
		boolean verified;
		
		try
		{
			// Fields must be read in exactly the order serialize writes them. If a field is added,
			// bytes stored earlier become too short and end in EOFException, which turns into
			// ServiceException.
			id = dis.readInt();
			serviceType = dis.readInt();
			username = dis.readUTF();
			defaultAccount = dis.readBoolean();
			credits = dis.readInt();
			status = dis.readByte();
			active = dis.readBoolean();
			sessionId = dis.readInt();
			password = dis.readUTF();
			quota = dis.readInt();
			balance = dis.readInt();
			verified = dis.readBoolean();
		}
		catch (IOException e)
		{
			throw new ServiceException(e.toString());
		}
		
		return new AccountRecord(id, serviceType, username, defaultAccount, credits, status, active, sessionId, password, quota, balance, verified);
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
			dos.writeInt(record.serviceType);
			// writeUTF throws an uncaught NullPointerException if username or password is null.
			// The layout is 32 bytes plus both strings' encoded bytes, e.g. username "abc" and
			// password "" give 35 bytes.
			dos.writeUTF(record.username);
			dos.writeBoolean(record.defaultAccount);
			dos.writeInt(record.credits);
			dos.writeByte(record.status);
			dos.writeBoolean(record.active);
			dos.writeInt(record.sessionId);
			dos.writeUTF(record.password);
			dos.writeInt(record.quota);
			dos.writeInt(record.balance);
			dos.writeBoolean(record.verified);
		}
		catch (IOException exception)
		{
			throw new ServiceException(exception.toString());
		}
		
		return bos.toByteArray();
	}
	
	//********************************************************************************
}
