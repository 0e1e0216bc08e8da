/*
 * Checks that a room screen opened with chat_room_idx 7 finishes when a CHAT_ROOM_BLOCK_MEMBER
 * broadcast names room 7 and stays open when it names room 8. The screen sends the broadcast
 * itself and the main looper is idled so its receiver runs before each assertion.
 */
package norraren.app.futurepia.messenger.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import norraren.app.futurepia.messenger.activity.chatroom.StaffAuthSettingActivity;

@RunWith(RobolectricTestRunner.class)
public class BlockMemberReceiverTest {
	@Test
	public void aRoomScreenClosesOnlyWhenItsOwnRoomBlocksTheUser() {
		StaffAuthSettingActivity screen = Robolectric.buildActivity(StaffAuthSettingActivity.class,
				new Intent().putExtra("chat_room_idx", 7)).setup().get();

		// Room 8 goes first because a finished screen could not show that it stayed open.
		block(screen, 8);
		assertFalse(screen.isFinishing());

		block(screen, 7);
		assertTrue(screen.isFinishing());
	}

	/** As the push service announces a block (MqttPushService.sendChatRoomBroadcast). */
	private static void block(StaffAuthSettingActivity screen, int room) {
		screen.sendBroadcast(new Intent("norraren.app.futurepia.CHAT_ROOM_BLOCK_MEMBER")
				.putExtra("chat_room_idx", room).putExtra("use_refeed", -1));
		// Broadcasts reach receivers on the main looper, so without idling the screen would still
		// be open when checked.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
