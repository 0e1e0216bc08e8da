package norraren.app.futurepia.messenger.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Receives "norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER", which the push service sends when the
 * signed-in user has been blocked from a chat room, and closes the screen that shows that room.
 * The screen is (re)attached on every resume, so the receiver always finishes the live instance.
 */
public class BlockMemberReceiver extends BroadcastReceiver {

    private int roomId;
    private Activity activity;

    public BlockMemberReceiver() {
    }

    public BlockMemberReceiver(int roomId) {
        this.roomId = roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void attach(Activity activity) {
        setActivity(activity);
    }

    public void bindActivity(Activity activity) {
        setActivity(activity);
    }

    public void setContext(Activity activity) {
        setActivity(activity);
    }

    public void attachContext(Activity activity) {
        setActivity(activity);
    }

    public void register(Activity activity) {
        setActivity(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int blockedRoom = intent.getIntExtra("chat_room_idx", 0);
        LogUtils.logInfo("BlockMemberReceiver", "## onReceive room : " + blockedRoom + ", watching : " + roomId);

        // A room id of 0 means the screen does not know its room yet, so no broadcast matches it.
        if (roomId == 0 || blockedRoom != roomId) {
            return;
        }

        Activity target = activity;
        if (target == null && context instanceof Activity) {
            target = (Activity) context;
        }
        if (target != null && !target.isFinishing()) {
            target.finish();
        }
    }
}
