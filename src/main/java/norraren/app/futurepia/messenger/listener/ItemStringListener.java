package norraren.app.futurepia.messenger.listener;

import norraren.app.futurepia.messenger.model2.UserInfo;

/**
 * Item string listener.
 */
public interface ItemStringListener
{
	/**
	 * On item string.
	 */
	void onItemString(UserInfo userInfo, String str);
}
