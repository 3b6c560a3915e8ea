package unnamed;

/**
 * A RalbezoException subtype that carries an optional message.
 */
public final class StoreException extends RalbezoException
{
	public StoreException()
	{
	}
	
	//********************************************************************************
	
	public StoreException(String message)
	{
		super(message);
	}
}
