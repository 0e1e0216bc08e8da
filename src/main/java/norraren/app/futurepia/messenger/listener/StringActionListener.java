package norraren.app.futurepia.messenger.listener;

import norraren.app.futurepia.messenger.model2.UserInfo;

/**
 * String action listener.
 */
public interface StringActionListener
{
	/**
	 * On string action.
	 */
	void onStringAction(UserInfo userInfo, String str);
}
