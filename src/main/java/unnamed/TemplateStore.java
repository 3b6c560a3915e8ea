package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

// record store of ModelHeader entries, searchable by name
public final class TemplateStore extends RecordStore2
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
		// Every store access checks that the store is open first.
		ensureOpen();
		
		return super.findRecordId(filterComparator);
	}
	
    //********************************************************************************
	
	public final int addTemplate(ModelHeader record)
		throws RalbezoException
	{
		ensureOpen();
		
		return super.addRecord(ModelHeader.toBytes(record));
	}
	
	//********************************************************************************
	
	public final void updateTemplate(int recordId, ModelHeader record)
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
	
	public final synchronized ModelHeader getTemplate(int recordId)
		throws RalbezoException
	{
		ensureOpen();
		
		try
		{
			return ModelHeader.fromBytes(recordStore.getRecord(recordId));
		}
		catch (RecordStoreException exception)
		{
			// The RecordStoreException's details are dropped.
			throw new StorageException();
		}
	}
	
	//********************************************************************************
	
	public final boolean containsName(String name)
		throws RalbezoException
	{
		// A null first argument and the name as second give the filter used for a lookup by name.
		ContactRecordFilterComparator filterComparator =
			new ContactRecordFilterComparator(null, name);
		
		try
		{
			findRecordId(filterComparator);
		}
		catch (NotFoundException exception)
		{
			// Only NotFoundException means the name is absent. Other store errors propagate.
			return false;
		}
		
		return true;
	}
	
	//********************************************************************************
	
	public final int findIdByName(String name)
		throws RalbezoException
	{
		ContactRecordFilterComparator filterComparator =
			new ContactRecordFilterComparator(null, name);
		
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
			// The array is sized from getNumRecords() before enumerating.
			int[] results = new int[recordStore.getNumRecords()];
			int index = 0;
			ContactRecordFilterComparator filterComparator =
				new ContactRecordFilterComparator();
			
			// The filter is null, so every record is enumerated. The comparator sets the order,
			// and keepUpdated is false.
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
			// destroy() releases the enumeration even when reading fails.
			if (recordEnumeration != null)
				recordEnumeration.destroy();
		}
	}
}
