package norraren.app.futurepia.messenger.listener;

/**
 * Int callback.
 */
public interface IntCallback
{
	/**
	 * On int event.
	 */
	void onIntEvent(int nValue);
}
