package norraren.app.futurepia.messenger.listener;

/**
 * Long callback.
 */
public interface LongCallback
{
	/**
	 * On long event.
	 */
	void onLongEvent(long lValue);
}
