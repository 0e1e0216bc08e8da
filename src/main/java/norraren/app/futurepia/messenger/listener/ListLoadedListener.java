package norraren.app.futurepia.messenger.listener;

import java.util.ArrayList;

import norraren.app.futurepia.messenger.model2.TokenInfo;
import norraren.app.futurepia.messenger.util.FeedTypes;

/**
 * List loaded listener.
 */
public interface ListLoadedListener
{
	/**
	 * On list loaded.
	 */
	void onListLoaded(FeedTypes.FeedSort sort, ArrayList<TokenInfo> arrTokens);
}
