package norraren.app.futurepia.messenger.listener;

/**
 * Void callback.
 */
public interface VoidCallback
{
	/**
	 * On event.
	 */
	void onEvent();
}
