package norraren.app.futurepia.messenger.listener;

/**
 * String bool action listener.
 */
public interface StringBoolActionListener
{
	/**
	 * On string bool action.
	 */
	void onStringBoolAction(String str, boolean bool);
}
