/*
 * RalbezoException subtype that the record serializers throw, carrying the failed IOException's
 * text.
 */
package unnamed;

// exception thrown during data (de)serialization
public final class ServiceException extends RalbezoException
{
	public ServiceException()
	{
	}
	
	//********************************************************************************
	
	public ServiceException(String message)
	{
		super(message);
	}
}
