package norraren.app.futurepia.messenger.listener;

import norraren.app.futurepia.messenger.model2.UserInfo;

/**
 * Message flags listener.
 */
public interface MessageFlagsListener
{
	/**
	 * On message flags.
	 */
	void onMessageFlags(UserInfo userInfo, boolean includeNonFollower, boolean includeSilence, boolean includeDeleted, boolean includeDirty, boolean includeFav);
}
