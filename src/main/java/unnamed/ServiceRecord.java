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
	public int serviceId, categoryId, sortOrder, maxLength, minLength;
	/**
	 * Strings start empty because writeUTF cannot write null. The public constructor still stores
	 * whatever it is given.
	 */
	public String name = "", description = "", code = "", url = "", alias = "", extra = "";
	public boolean enabled = false, visible = false;
	public long timestamp = 0;

	/*
	 * Questo costruttore permette di creare un servizio impostando subito alcuni dati. 
	 */
	public ServiceRecord(int id, int category, int order, String name, String desc, String smsCode, 
			String providerUrl, boolean active, boolean show, String extras) {
		this.serviceId = id;
		this.categoryId = category;
		this.sortOrder = order;
		this.name = name;
		this.description = desc;
		this.code = smsCode;
		this.url = providerUrl;
		this.enabled = active;
		this.visible = show;
		this.extra = extras;
	}

	/*
	 * Questo è un costruttore particolare a cui si può accedere solo dal metodo 'fromBytes'. 
	 * Quest'ultimo utilizza questo costruttore per recuperare un servizio dal RecordStore interno.
	 */
	private ServiceRecord(int id, int category, int order, String name, String desc, String smsCode, 
			String providerUrl, String alias, boolean active, boolean show, int maxLength, 
			int minLength, long millis, String extras) {
		// Records built with the public constructor keep alias "", both lengths 0 and timestamp 0.
		this(id, category, order, name, desc, smsCode, providerUrl, active, show, extras);
		this.alias = alias;
		this.maxLength = maxLength;
		this.minLength = minLength;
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
			int serviceId = dis.readInt(), categoryId = dis.readInt(), sortOrder = dis.readInt();
			String serviceName = dis.readUTF(), serviceDescription = dis.readUTF(), code = dis.readUTF();
			String url = dis.readUTF(), alias = dis.readUTF();
			boolean isActive = dis.readBoolean(), isVisible = dis.readBoolean();
			int maxLenght = dis.readInt(), minLength = dis.readInt();
			long timestamp = dis.readLong();
			String extras = dis.readUTF();

			return new ServiceRecord(serviceId, categoryId, sortOrder, serviceName, serviceDescription, code, url, alias, 
					isActive, isVisible, maxLenght, minLength, timestamp, extras);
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
			dos.writeInt(service.serviceId);
			dos.writeInt(service.categoryId);
			dos.writeInt(service.sortOrder);
			dos.writeUTF(service.name);
			dos.writeUTF(service.description);
			dos.writeUTF(service.code);
			dos.writeUTF(service.url);
			dos.writeUTF(service.alias);
			dos.writeBoolean(service.enabled);
			dos.writeBoolean(service.visible);
			dos.writeInt(service.maxLength);
			dos.writeInt(service.minLength);
			dos.writeLong(service.timestamp);
			dos.writeUTF(service.extra);
		} catch (IOException ex) {
			// writeUTF fails for a string longer than 65535 encoded bytes. That failure, like any
			// other IOException, comes out as a ServiceException.
			throw new ServiceException(ex.toString());
		}

		return baos.toByteArray();
	}
}
