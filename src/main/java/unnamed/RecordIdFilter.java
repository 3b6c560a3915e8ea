package unnamed;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordFilter;

/*
 * Questa classe è un filtro da utilizzare durante la selezione dei record dal RecordStore. 
 * Viene utilizzata la stessa classe sia per capire se un messaggio rispetta il filtro impostato sia per l'ordinamento. 
 */
public final class RecordIdFilter implements RecordFilter, RecordComparator {
	// Questa è l'unica variabile d'istanza della classe e rappresenta l'Id a cui siamo interessati
	private long recordId;

	/*
	 * Questo costruttore crea un filtro senza un Id impostato. 
	 */
	public RecordIdFilter() {		
	}

	/*
	 * Questo costruttore instaura un filtro in modo che sia vero solo per tutti i SMS con l'Id passato come parametro.
	 */
	public RecordIdFilter(long recordId) {
		this.recordId = recordId;
	}

	/*
	 * Questo metodo viene chiamato dal RecordStore per ottenere la conferma che sia da ammettere o meno 
	 * un determinato record del RecordStore. 
	 */
	public final boolean matches(byte[] candidate) {
		// Tentiamo di recuperare il record e se non riusciamo considereremo il record errato di default
		SmsRecord record = null;
		try {
			// A record that cannot be read is never matched. With the no-argument constructor
			// recordId stays 0, so only records with id 0 match.
			record = SmsRecord.deserialize(candidate);
		} catch (ServiceException ex) {
			return false;
		}

		// Decidiamo se rispecchia o meno il filtro creato dal costruttore
		if (record.id == recordId) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Questo metodo viene richiamato dal RecordStore per poter effettuare l'ordinamento dei record
	 * in ordine decrescente di Id. 
	 */
	public final int compare(byte[] record1, byte[] record2) {
		// Tentiamo di recuperare due record e se non riusciamo li consideriamo alla stessa "altezza" di default
		SmsRecord sms1 = null, sms2 = null;
		try {
			sms1 = SmsRecord.deserialize(record1);
			sms2 = SmsRecord.deserialize(record2);
		} catch (ServiceException ex) {
			// If either record cannot be read, the pair counts as equal, so its place in the order
			// is not defined.
			return RecordComparator.EQUIVALENT;
		}

		// Decidiamo il verso in cui vogliamo ordinare gli elementi e creiamo la relazione d'ordine
		if (sms1.id == sms2.id) {
			return RecordComparator.EQUIVALENT;	
		} else if (sms1.id < sms2.id) {
			// A smaller id follows, which sorts from high to low: ids 3 and 7 come out as 7, 3.
			return RecordComparator.FOLLOWS;	
		} else {
			return RecordComparator.PRECEDES;	
		}
	}
}
