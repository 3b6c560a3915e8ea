package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
 * Questa classe definisce la struttura di alto livello di ogni servizio, con i metodi utilizzati per far in modo 
 * che i servizi possano essere impacchettati o caricati dal RecordStore in modo corretto.
 */
public final class ServiceRecord {
	// Le variabili d'istanza per rappresentare il record trattato all'interno del RecordStore
	public int accountId, position, providerId, totalSent, todaySent;
	/**
	 * Strings start empty because writeUTF cannot write null. The public constructor still stores
	 * whatever it is given.
	 */
	public String name = "", username = "", password = "", sender = "", alias = "", number = "";
	public boolean isDefault = false, deleteSent = false;
	public long timestamp = 0;

	/*
	 * Questo costruttore permette di creare un servizio impostando subito alcuni dati. 
	 */
	public ServiceRecord(int id, int position, int providerId, String name, String username, String password, 
			String sender, boolean isDefault, boolean deleteSent, String number) {
		this.accountId = id;
		this.position = position;
		this.providerId = providerId;
		this.name = name;
		this.username = username;
		this.password = password;
		this.sender = sender;
		this.isDefault = isDefault;
		this.deleteSent = deleteSent;
		this.number = number;
	}

	/*
	 * Questo è un costruttore particolare a cui si può accedere solo dal metodo 'fromBytes'. 
	 * Quest'ultimo utilizza questo costruttore per recuperare un servizio dal RecordStore interno.
	 */
	private ServiceRecord(int id, int position, int providerId, String name, String username, String password, 
			String sender, String alias, boolean isDefault, boolean deleteSent, int totalSent, 
			int todaySent, long millis, String number) {
		// Records built with the public constructor keep alias "", both lengths 0 and timestamp 0.
		this(id, position, providerId, name, username, password, sender, isDefault, deleteSent, number);
		this.alias = alias;
		this.totalSent = totalSent;
		this.todaySent = todaySent;
		this.timestamp = millis;
	}

	/*
	 * Questo metodo di conversione permette di prendere in input la rappresentazione binaria di un servizio e 
	 * la converte nell'oggetto equivalente utilizzabile in Java.
	 */
	public static ServiceRecord fromBytes(byte[] data) throws ServiceException {
		// Prepariamo gli stream per permettere la lettura dei dati dal RecordStore
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);

		// Inizializziamo la struttura di dati per conservare il servizio appena trattato e poi lo restituiamo
		try {
			// Fields must be read in exactly the order toBytes writes them. Java evaluates these
			// declarations left to right, so the order here is the read order.
			int accountId = dis.readInt(), position = dis.readInt(), providerId = dis.readInt();
			String name = dis.readUTF(), username = dis.readUTF(), password = dis.readUTF();
			String sender = dis.readUTF(), alias = dis.readUTF();
			boolean isDefault = dis.readBoolean(), deleteSent = dis.readBoolean();
			int totalSent = dis.readInt(), todaySent = dis.readInt();
			long timestamp = dis.readLong();
			String number = dis.readUTF();

			return new ServiceRecord(accountId, position, providerId, name, username, password, sender, alias, 
					isDefault, deleteSent, totalSent, todaySent, timestamp, number);
		} catch (IOException ex) {
			throw new ServiceException(ex.toString());
		}
	}

	/*
	 * Questo metodo di conversione permette di prendere l'oggetto che rappresenta un servizio e ne crea la 
	 * rappresentazione binaria, che può essere utilizzata per salvarlo all'interno del RecordStore.
	 */
	public static byte[] toBytes(ServiceRecord service) throws ServiceException {
		// Prepariamo gli stream per permettere la scrittura del servizio nel RecordStore
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		// Prepariamo la struttura binaria del servizio e poi la restituiamo
		try {
			// The layout is three ints, five UTF strings, two booleans, two ints, a long and a UTF
			// string. With every string empty a record takes 12+10+2+8+8+2 = 42 bytes. Changing
			// the order or adding a field makes records already stored unreadable by fromBytes.
			dos.writeInt(service.accountId);
			dos.writeInt(service.position);
			dos.writeInt(service.providerId);
			dos.writeUTF(service.name);
			dos.writeUTF(service.username);
			dos.writeUTF(service.password);
			dos.writeUTF(service.sender);
			dos.writeUTF(service.alias);
			dos.writeBoolean(service.isDefault);
			dos.writeBoolean(service.deleteSent);
			dos.writeInt(service.totalSent);
			dos.writeInt(service.todaySent);
			dos.writeLong(service.timestamp);
			dos.writeUTF(service.number);
		} catch (IOException ex) {
			// writeUTF fails for a string longer than 65535 encoded bytes. That failure, like any
			// other IOException, comes out as a ServiceException.
			throw new ServiceException(ex.toString());
		}

		return baos.toByteArray();
	}
}
