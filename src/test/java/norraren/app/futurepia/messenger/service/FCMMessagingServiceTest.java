package norraren.app.futurepia.messenger.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import norraren.app.futurepia.messenger.activity.setting.HistoryActivity;
import norraren.app.futurepia.messenger.api.storage.UserManager;

@RunWith(RobolectricTestRunner.class)
public class FCMMessagingServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static RemoteMessage push(String launch, String idx, String text) {
		return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("launch", launch).addData("idx", idx)
				.addData("data3", text).addData("user_idx", "77").addData("balance_type", "PIA").build();
	}

	private List<String> broadcastActions() {
		List<String> actions = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	@Test
	public void aWalletPushShowsANotificationThatOpensTheHistoryAndUpdatesTheAlarmTab() {
		FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();

		service.onMessageReceived(push("wallet", "0", "You received 5 PIA"));

		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("You received 5 PIA", shadowOf(shown.get(0)).getContentText().toString());
		Intent opens = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(HistoryActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.hasExtra("coin_type"));
		assertTrue(broadcastActions().contains("norraren.app.futurepia.messenger.tab.alarmhistorytab.add"));
	}

	@Test
	public void aChatPushForTheOpenRoomIsOnlyBroadcastToIt() {
		new UserManager().setOnUseChatRoom(app, 12);
		FCMMessagingService service = Robolectric.buildService(FCMMessagingService.class).create().get();

		service.onMessageReceived(push("room", "12", "hello"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		List<String> actions = broadcastActions();
		assertEquals(List.of("norraren.app.futurepia.CHAT_RECEIVED"), actions);
		assertEquals(12, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("idx", -1));
	}
}
