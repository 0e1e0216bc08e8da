/*
 * Callback receiving a dialog's chosen reward type, edit mode and amount.
 */
package norraren.app.futurepia.messenger.feed3;

import norraren.app.futurepia.messenger.util.FeedTypes;

public interface OnDialogResultListener {
    public void onResult(final FeedTypes.RewardType type, final FeedTypes.EditMode mode,
            final int amount);
}
