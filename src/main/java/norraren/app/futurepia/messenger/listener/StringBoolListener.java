package norraren.app.futurepia.messenger.listener;

/**
 * String bool listener.
 */
public interface StringBoolListener
{
	/**
	 * On string bool.
	 */
	void onStringBool(String str, boolean bool);
}
