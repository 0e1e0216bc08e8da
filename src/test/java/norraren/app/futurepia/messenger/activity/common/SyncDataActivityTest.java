/*
 * Drives contact sync as it follows sign-up, against a local BackendServer and a PhoneBook
 * provider registered under ContactsContract's authority. The provider returns two contacts, one
 * of which has the phone number of an account signed up earlier. After the contacts permission is
 * granted, the test runs PhoneBookSyncService itself from the Intent the screen queued and waits
 * for the progress bar to reach 100. It then checks that RecFriendActivity is started with the
 * sign_up flag, asks the server for recommended friends directly, and checks that leaving
 * RecFriendActivity asks for confirmation and then goes to MainActivity.
 */
package norraren.app.futurepia.messenger.activity.common;

import static norraren.app.futurepia.messenger.Accounts.await;
import static norraren.app.futurepia.messenger.Accounts.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ProgressBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;
import norraren.app.futurepia.messenger.Accounts;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.activity.setting.RecFriendActivity;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.service.PhoneBookSyncService;
import norraren.app.futurepia.messenger.useraddress.UserAddressManager;
import norraren.app.futurepia.messenger.useraddress.request.RecommendFriendRequest;

/** Contact sync as the sign-up result screen opens it, against the backend stand-in and a phone book of two contacts. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SyncDataActivityTest {
	private static BackendServer server;
	/**
	 * Static because the PhoneBook instance that Robolectric creates reads it. The test sets it
	 * before registering the provider.
	 */
	private static String friendTel;

	/** The device's phone book: the phone numbers PhoneBookSyncService queries. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection);
			// MatrixCursor rows are positional, so these three values assume a projection of id,
			// name and number in that order. addRow throws IllegalArgumentException when the value
			// count differs from the projection's column count.
			rows.addRow(new Object[] {1, "Mina", friendTel});
			// This number belongs to no account, so only the first contact can turn into a
			// recommendation.
			rows.addRow(new Object[] {2, "Bakery", "02-555-0100"});
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(443);
		server.trustForClients();
	}

	@After
	public void settleRequests() throws Exception {
		settle();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void contactsSyncAfterSignUpAndTheRecommendedFriendsFollow() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Element 0 of signUp's result is the account's phone number, which the PhoneBook then
		// returns as a contact's number.
		friendTel = Accounts.signUp(server, "mina", "secret1")[0];
		Accounts.signUpAndLogIn(server, "newcomer");
		// The provider is registered only after both sign-ups, once friendTel holds mina's number.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);

		SyncDataActivity sync = Robolectric.buildActivity(SyncDataActivity.class, new Intent(context, SyncDataActivity.class)).setup().get();
		// the user allows the contacts permission the screen asks for
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Result 0 is PackageManager.PERMISSION_GRANTED; together with the grant above it replays
		// the user allowing the request.
		sync.onRequestPermissionsResult(200, new String[] {Manifest.permission.READ_CONTACTS}, new int[] {0});
		// Robolectric does not run services that are started, so the test takes the queued Intent
		// and drives the service through create and startCommand itself.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(PhoneBookSyncService.class, service).create().startCommand(0, 1);

		ProgressBar progress = sync.findViewById(R.id.progressbar);
		// Progress reaching 100 is the sign that the service finished uploading the phone book.
		await(() -> progress.getProgress() == 100);
		assertEquals(sync.getString(R.string.sync_title), ((android.widget.TextView) sync.findViewById(R.id.title)).getText().toString());
		Intent next = Accounts.nextStartedActivity(5000);
		// the permission request itself went out as the system's permission screen
		if (next.getComponent() == null) next = Accounts.nextStartedActivity(5000);
		assertEquals(RecFriendActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("sign_up", false));

		// the stand-in now recommends the contact who uses the app
		RecommendFriendRequest request = new RecommendFriendRequest();
		// The stored key is the newcomer's, so the answer lists friends recommended to the account
		// that synced.
		request.setKey(new UserManager().getKey(context));
		JSONObject[] answer = new JSONObject[1];
		new UserAddressManager().recommendFriend(request, response -> answer[0] = response);
		await(() -> answer[0] != null);
		// Exactly one recommendation: the Bakery number matches no account, and mina's does.
		assertEquals(1, answer[0].getJSONArray("recommend_friend").length());
		assertEquals("mina", answer[0].getJSONArray("recommend_friend").getJSONObject(0).getString("user_id"));

		// leaving with no favourite chosen asks first, then goes on to main
		RecFriendActivity friends = Robolectric.buildActivity(RecFriendActivity.class, next).setup().get();
		friends.findViewById(R.id.btn_next).performClick();
		android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals(friends.getString(R.string.sign_up_rec_friend_confirm_msg), ((android.widget.TextView) ask.findViewById(R.id.tvBody)).getText().toString());
		// frameRight accepts the confirmation dialog, after which the friends screen must start
		// MainActivity.
		ask.findViewById(R.id.frameRight).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
	}
}
