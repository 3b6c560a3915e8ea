/*
 * Keeps ModelHeader entries in a FilteredRecordStore and offers add, update, delete, fetch and
 * number lookup over them. Every public method calls ensureOpen before touching the store, either
 * directly or through the private findRecordId, so callers need no separate open step. Lookups by
 * number use a ContactRecordFilterComparator built with a null first argument. A
 * RecordStoreException caught here becomes a StorageException without a message.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

// record store of ModelHeader entries, searchable by number
public final class TemplateStore extends FilteredRecordStore
{
	//********************************************************************************
	
	public TemplateStore(String recordName)
	{
		super(recordName);
	}
	
	//********************************************************************************
	
	private int findRecordId(ContactRecordFilterComparator filterComparator)
		throws RalbezoException
	{
		// Wraps the inherited lookup so that both number lookups open the store first.
		ensureOpen();
		
		return super.findRecordId(filterComparator);
	}
	
    //********************************************************************************
	
	public final int addContact(ModelHeader record)
		throws RalbezoException
	{
		ensureOpen();
		
		// Returns the id the inherited addRecord gives for the encoded bytes.
		return super.addRecord(ModelHeader.toBytes(record));
	}
	
	//********************************************************************************
	
	public final void updateContact(int recordId, ModelHeader record)
		throws RalbezoException
	{
		ensureOpen();
		
		super.setRecord(recordId, ModelHeader.toBytes(record));
	}
	
	//********************************************************************************
	
	public final void deleteRecord(int recordId)
		throws RalbezoException
	{
		ensureOpen();
		
		super.deleteRecord(recordId);
	}
	
	//********************************************************************************
	
	public final boolean isEmpty()
		throws RalbezoException
	{
		ensureOpen();
		
		return super.isEmpty();
	}
	
	//********************************************************************************
	
	public final synchronized ModelHeader getContact(int recordId)
		throws RalbezoException
	{
		ensureOpen();
		
		try
		{
			// Reads recordStore directly; an unknown recordId raises a RecordStoreException
			// subtype, which becomes a StorageException.
			return ModelHeader.fromBytes(recordStore.getRecord(recordId));
		}
		catch (RecordStoreException exception)
		{
			throw new StorageException();
		}
	}
	
	//********************************************************************************
	
	public final boolean containsNumber(String number)
		throws RalbezoException
	{
		// A null first argument and the number as second give the filter used for a lookup by number.
		ContactRecordFilterComparator filterComparator =
			new ContactRecordFilterComparator(null, number);
		
		try
		{
			findRecordId(filterComparator);
		}
		catch (NotFoundException exception)
		{
			// Only NotFoundException means the number is absent. Other store errors propagate.
			return false;
		}
		
		return true;
	}
	
	//********************************************************************************
	
	public final int findIdByNumber(String number)
		throws RalbezoException
	{
		ContactRecordFilterComparator filterComparator =
			new ContactRecordFilterComparator(null, number);
		
		// When no record matches, the NotFoundException that containsNumber catches reaches this
		// method's caller instead.
		return findRecordId(filterComparator);
	}
	
	//********************************************************************************
	
	public final synchronized int[] getAllIds()
		throws RalbezoException
	{
		ensureOpen();
		
		RecordEnumeration recordEnumeration = null;
		
		try
		{
			// Sized to the record count; with a null filter the enumeration visits every record,
			// and the ids fill the array in the order the comparator gives.
			int[] results = new int[recordStore.getNumRecords()];
			int index = 0;
			ContactRecordFilterComparator filterComparator =
				new ContactRecordFilterComparator();
			
			// Passing false turns off keepUpdated, so the enumeration does not track later changes
			// to the store.
			recordEnumeration = recordStore.enumerateRecords(null, filterComparator, false);
			
			while (recordEnumeration.hasNextElement())
				results[index++] = recordEnumeration.nextRecordId();
			
			return results;
		}
		catch (RecordStoreException exception)
		{
			throw new StorageException();
		}
		finally
		{
			// destroy runs on every exit, including after a StorageException, and releases the
			// enumeration; it is skipped only if enumerateRecords never returned.
			if (recordEnumeration != null)
				recordEnumeration.destroy();
		}
	}
}
