package norraren.app.futurepia.messenger.listener;

import norraren.app.futurepia.messenger.model2.UserInfo;

/**
 * Item int listener.
 */
public interface ItemIntListener
{
	/**
	 * On item int.
	 */
	void onItemInt(UserInfo userInfo, int value);
}
