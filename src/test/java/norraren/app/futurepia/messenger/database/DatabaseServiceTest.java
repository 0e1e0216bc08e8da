/*
 * Exercises DatabaseService under Robolectric by writing rows through its insert and update
 * methods and checking what its queries return, covering chat messages, rooms, members, drafts,
 * pending sends, emoticons, contacts, keywords and friends. openDatabase fetches the singleton
 * before each test, and closeDatabase drains the main looper, closes the Room database and clears
 * the static instance by reflection, so the next getInstance opens it again. The helper builders
 * pack a room number and a per-room idx into the model setters, which lets several rooms share one
 * table and lets assertions compare idx lists. The LiveData test polls the main looper until
 * observed counts arrive, and the phone-book test reads the database file directly with
 * SQLiteDatabase.
 */
package norraren.app.futurepia.messenger.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.room.RoomDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norraren.app.futurepia.messenger.chat.ChatLastInput;
import norraren.app.futurepia.messenger.chat.ChatLastRead;
import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.chat.ChatRoomSettings;
import norraren.app.futurepia.messenger.chat.MessageStats;
import norraren.app.futurepia.messenger.chat.SendStatus;
import norraren.app.futurepia.messenger.data.emoticon.Conversation;
import norraren.app.futurepia.messenger.data.emoticon.Message2;
import norraren.app.futurepia.messenger.dto2.ChatDetail;
import norraren.app.futurepia.messenger.dto2.MessageRecord;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.dto2.UserInfo;
import norraren.app.futurepia.messenger.emoticons.EmoticonManager;
import norraren.app.futurepia.messenger.model2.AccountKey;
import norraren.app.futurepia.messenger.model2.TimedValue;

/**
 * The Robolectric runner supplies the Application context and the main Looper that the LiveData
 * and teardown code drive by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseServiceTest {
	private Context context;
	private DatabaseService db;

	@Before
	public void openDatabase() {
		context = RuntimeEnvironment.getApplication();
		// Because closeDatabase nulls the static instance, this call opens the database again
		// rather than reusing the previous test's object.
		db = DatabaseService.getInstance(context);
	}

	/** The service is a process-wide singleton; each test gets a fresh database file. */
	@After
	public void closeDatabase() throws Exception {
		// Runs work still queued on the main looper before the database is closed under it.
		shadowOf(Looper.getMainLooper()).idle();
		// Both reflective lookups depend on the private field names database and instance; if
		// either is renamed, getDeclaredField throws NoSuchFieldException and every test fails in
		// teardown.
		Field database = DatabaseService.class.getDeclaredField("database");
		database.setAccessible(true);
		((RoomDatabase) database.get(db)).close();
		Field instance = DatabaseService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// A null target is accepted because instance is static; clearing it makes the next
		// getInstance build a new service.
		instance.set(null, null);
	}

	/** A message row as ChatJsonParser builds it: fetched rows are new (flags 1), shown (deleted true). */
	private static ChatMessage message(int room, int idx, String type, String text) {
		ChatMessage m = new ChatMessage();
		m.setPriority(room);
		// sendCount is unique across rooms: room 7 idx 25 gives 725 and room 8 idx 30 gives 830,
		// the value getLastChatIndex is expected to return.
		m.setSendCount(100 * room + idx);
		// editCount carries the per-room idx that indices reads back.
		m.setEditCount(idx);
		m.setSenderIcon(type);
		m.setThumbnail(text);
		// createdAt grows with idx inside a room, so the newest row is the highest idx; room 7 idx
		// 4 gets 4007.
		m.setCreatedAt(1000L * idx + room);
		m.setStatus(SendStatus.SUCCESS.ordinal());
		m.setFlags(1);
		m.setDeleted(true);
		return m;
	}

	/**
	 * Both bounds are inclusive; from greater than to gives an empty list.
	 */
	private static List<ChatMessage> messages(int room, int from, int to) {
		List<ChatMessage> list = new ArrayList<>();
		for (int i = from; i <= to; i++) {
			list.add(message(room, i, "text", "msg " + i));
		}
		return list;
	}

	/**
	 * Reduces rows to their idx values so a whole result order can be checked with one equals.
	 */
	private static List<Integer> indices(List<ChatMessage> list) {
		List<Integer> out = new ArrayList<>();
		for (ChatMessage m : list) {
			out.add(m.getEditCount());
		}
		return out;
	}

	@Test
	public void storedMessagesAreReadBackNewestFirstInTheRangesChatFragmentPages() {
		db.insertChatInfos(messages(7, 1, 25));
		db.insertChatInfos(messages(8, 1, 30));

		// loadChatInfoListFromDbInit: last idx 25 asks for 6 to 26, the newest 20 rows
		int last = db.getChatCountSince(7);
		assertEquals(25, last);
		// With last 25 the bounds are 6 and 26, and the page holds idx 25 down to 6; together with
		// the next call, which leaves out idx 6, this shows the lower bound is inclusive and the
		// upper one exclusive.
		List<ChatMessage> page = db.getChatInfoList(7, last + 1 - 20, last + 1);
		assertEquals(20, page.size());
		assertEquals(Integer.valueOf(25), indices(page).get(0));
		assertEquals(Integer.valueOf(6), indices(page).get(19));
		assertEquals("msg 25", page.get(0).getThumbnail());
		// loadMore from the oldest shown idx 6: 0 to 6 gives the five older rows
		assertEquals(Arrays.asList(5, 4, 3, 2, 1), indices(db.getChatInfoList(7, 0, 6)));
		// loadNewChatList after the adapter's front idx 23
		assertEquals(Arrays.asList(25, 24), indices(db.getChatInfoListFromIdx(7, 23)));
		assertEquals(25, db.getChatCount(7));
		// the start-up sync asks after the highest idx, the server's number across rooms
		assertEquals(830, db.getLastChatIndex());
	}

	@Test
	public void unreadCountAndRoomListLastChatFollowTheNewMarks() {
		List<ChatMessage> fetched = messages(7, 1, 3);
		ChatMessage relayed = message(7, 4, "text", "my relay");
		relayed.setFlags(0);    // SelectRelayChatActivity stores its own messages as read
		fetched.add(relayed);
		db.insertChatInfos(fetched);

		// Only the three fetched rows carry flags 1; the relayed row stored with flags 0 is not
		// counted.
		assertEquals(3, db.getLatestIndex(7));
		// getChatInfo returns the room's newest row whatever its flags, here the relayed idx 4.
		assertEquals("my relay", db.getChatInfo(7).getThumbnail());

		db.updateChatIndex(7, 1, 2, 0);    // setReadMessage for 1..2
		// Two rows lose their new mark, leaving idx 3 as the only new row.
		assertEquals(1, db.getLatestIndex(7));
		db.updateNewAll(7);    // ChatFragment.onDestroy
		assertEquals(0, db.getLatestIndex(7));
		// A room with no rows gives null rather than an empty message.
		assertNull(db.getChatInfo(9));
	}

	@Test
	public void leavingARoomKeepsOnlyItsLastMessageMarkedRead() {
		db.insertChatInfos(messages(7, 1, 3));
		db.insertChatInfos(messages(8, 1, 2));

		// LeaveHandler.markRoomAsLeft / MqttPushService.markRoomLeft
		int index = db.getChatCountSince(7);
		// Rows of room 7 below idx 3 are removed and their count is returned; room 8 is left
		// alone.
		assertEquals(2, db.deleteAllChatBeforeMsgIndex(7, index));
		ChatMessage last = db.getChatInfoByIds(7, index);
		assertNotNull(last);
		last.setRead(true);
		// The read flag is only kept because the changed row is written back with updateChatInfo.
		db.updateChatInfo(last);

		assertTrue(db.getChatInfoByIds(7, 3).isRead());
		assertEquals(1, db.getChatCount(7));
		assertEquals(2, db.getChatCount(8));
	}

	@Test
	public void imageListAndSearchFindTheRoomsMessages() {
		List<ChatMessage> list = messages(7, 1, 2);
		ChatMessage image = message(7, 3, "image", "");
		image.setText("img/thumbnail/a.jpg");
		list.add(image);
		db.insertChatInfos(list);
		db.insertChatInfos(Arrays.asList(message(8, 1, "image", "")));

		// Matches on the type passed to message, and room 8's image row stays out because the
		// query is per room.
		List<ChatMessage> images = db.getChatInfoListByKeyword(7, "image");
		assertEquals(1, images.size());
		assertEquals("img/thumbnail/a.jpg", images.get(0).getText());
		// The text search matches the thumbnail text, so only idx 2 contains it.
		assertEquals(Arrays.asList(2), indices(db.searchChatInfoList(7, "msg 2")));
	}

	private static RoomInfo room(int idx, String type) {
		RoomInfo room = new RoomInfo();
		room.setRoomCode(idx);
		room.setRoomTypeName(type);
		room.setRoomName("room " + idx);
		return room;
	}

	/**
	 * position holds the room and messageId the user, the pair deleteChatRange later removes by.
	 */
	private static MessageRecord member(int room, int user) {
		MessageRecord m = new MessageRecord();
		m.setPosition(room);
		m.setMessageId(user);
		m.setRecipient("user " + user);
		return m;
	}

	@Test
	public void roomsAndMembersAreStoredListedOrderedAndDeleted() {
		// ChatRoomListFragment.saveChatRooms
		db.insertContact(room(1, "single"));
		db.insertContact(room(2, "single"));
		db.insertContact(room(3, "group"));
		db.insertReactions(Arrays.asList(member(3, 100), member(3, 101)));
		db.insertChatInfos(Arrays.asList(message(1, 1, "text", "a")));
		ChatMessage newer = message(2, 1, "text", "b");
		newer.setCreatedAt(99999L);
		db.insertChatInfos(Arrays.asList(newer));

		assertEquals("room 3", db.getContact(3).getRoomName());
		assertEquals(3, db.getContactList().size());
		assertEquals(1, db.getContacts("group").size());
		// Rooms are ordered by their newest message: room 2's row at 99999 beats room 1's at 1001,
		// and room 3, with no messages, is not listed.
		assertEquals(Arrays.asList(2, 1), db.getChatRoomIds());
		// Here only room 3 comes back, the group room with no message rows.
		assertEquals(Arrays.asList(3), db.getUnreadRoomIds());
		assertEquals(2, db.getReactions(3).size());

		// FavoriteHandler puts a room on top
		RoomInfo favorite = db.getContact(1);
		favorite.setMuted(true);
		db.updateContact(favorite);
		// After setMuted(true) room 1 leads although its message is older than room 2's.
		assertEquals(Arrays.asList(1, 2), db.getChatRoomIds());

		// MqttPushService.removeChatRoomUser, then deleteChatRoomData
		db.deleteChatRange(3, 100);
		assertEquals("user 101", db.getReactions(3).get(0).getRecipient());
		db.countContacts(3);
		db.deleteContact(3);
		assertNull(db.getContact(3));
		// After countContacts and deleteContact both the room and its remaining member are gone.
		assertTrue(db.getReactions(3).isEmpty());
	}

	/**
	 * Tries up to 300 times, idling the main looper and sleeping 10 ms each round, about three
	 * seconds in all; it returns the last value even if it never matched, and -1 when nothing
	 * arrived, so a timeout shows as an assertion mismatch instead of a NullPointerException.
	 */
	private static int awaitValue(LiveData<Integer> live, int expected) throws InterruptedException {
		for (int i = 0; i < 300 && !Integer.valueOf(expected).equals(live.getValue()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return live.getValue() == null ? -1 : live.getValue();
	}

	@Test
	public void newMarksOfTheTabsFollowUnreadMessagesByRoomKind() throws Exception {
		db.insertContact(room(1, "single"));
		db.insertContact(room(3, "group"));
		ChatMessage seen = message(1, 1, "text", "seen");
		seen.setFlags(0);
		db.insertChatInfos(Arrays.asList(seen));
		// MainActivity's chat tab icon, ChatRoomListFragment's CHAT_LIST and GROUP_LIST marks
		LiveData<Integer> chatTab = db.observeChatCount();
		LiveData<Integer> chatList = db.observeUnreadCount();
		LiveData<Integer> groupList = db.observeRoomCount();
		// The no-op observers keep all three LiveData active, so getValue gets filled in.
		Observer<Integer> none = value -> { };
		chatTab.observeForever(none);
		chatList.observeForever(none);
		groupList.observeForever(none);
		// The only stored message has flags 0, so every count starts at zero.
		assertEquals(0, awaitValue(chatTab, 0));
		assertEquals(0, awaitValue(groupList, 0));

		db.insertChatInfos(Arrays.asList(message(3, 1, "text", "new in group")));
		// A new row in group room 3 raises the overall count and the group count but not the
		// single-room count.
		assertEquals(1, awaitValue(chatTab, 1));
		assertEquals(1, awaitValue(groupList, 1));
		assertEquals(0, awaitValue(chatList, 0));

		db.insertChatInfos(Arrays.asList(message(1, 2, "text", "new in single")));
		// A new row in single room 1 is what raises the single-room count.
		assertEquals(1, awaitValue(chatList, 1));
	}

	@Test
	public void lastReadMarkAndDraftAreKeptPerRoom() {
		ChatLastRead read = new ChatLastRead();
		read.setRoomIdx(7);
		read.setLastReadIdx(42);
		db.insertReadInfo(read);
		read.setLastReadIdx(0);    // resetChatLastReadIdx
		read.setRoomIdx(8);
		// The same object is inserted again under room 8, which adds a second row, so room 7 still
		// reads 42.
		db.insertReadInfo(read);
		assertEquals(42, db.getReadInfo(7).getLastReadIdx());
		assertEquals(0, db.getReadInfo(8).getLastReadIdx());

		// saveChatLastInput, then restoreChatLastInput deletes what it restored
		ChatLastInput draft = new ChatLastInput();
		draft.setRoomIdx(7);
		draft.setInput("half written");
		db.upsertWriteInfo(draft);
		assertEquals("half written", db.getWriteInfo(7).getInput());
		ChatLastInput clear = new ChatLastInput();
		clear.setRoomIdx(7);
		// A room 7 row with no input set replaces the draft, and getWriteInfo then returns null.
		db.insertWriteInfo(clear);
		assertNull(db.getWriteInfo(7));
	}

	@Test
	public void storedDataIsThereAfterTheAppRestarts() throws Exception {
		db.insertContact(room(7, "single"));
		closeDatabase();    // the next open checks the file's identity hash
		openDatabase();
		// The row written before the close is read back after getInstance opens the file again.
		assertEquals("room 7", db.getContact(7).getRoomName());
	}

	@Test
	public void loginAsAnotherUserClearsTheStoredData() {
		db.insertChatInfos(messages(7, 1, 2));
		db.insertContact(room(7, "single"));
		db.insertReactions(Arrays.asList(member(7, 100)));

		// One call empties messages, rooms and members, which the three checks below cover in
		// turn.
		db.clearAll();    // LoginActivity: the last login id differs
		assertEquals(0, db.getChatCount(7));
		assertNull(db.getContact(7));
		assertTrue(db.getReactions(7).isEmpty());
	}

	/**
	 * textCount holds the room, imageCount the hidden idx and mediaCount the message idx.
	 */
	private static MessageStats hidden(int room, int hiddenIdx, int messageIdx) {
		MessageStats stats = new MessageStats();
		stats.setImageCount(hiddenIdx);
		stats.setTextCount(room);
		stats.setMediaCount(messageIdx);
		return stats;
	}

	@Test
	public void hiddenMessagesAreStoredPerRoomUntilTheRoomIsLeft() {
		// A room with no stored rows gives 0.
		assertEquals(0, db.countChatInfo(7));
		db.insertEmoticons(Arrays.asList(hidden(7, 1, 10), hidden(7, 2, 12), hidden(8, 5, 3)));

		// The result is the highest hidden idx, not a row count: room 7 has 1 and 2, so 2, and
		// room 8's single row gives 5.
		assertEquals(2, db.countChatInfo(7));    // loadChatList asks only for newer ones
		List<MessageStats> stored = db.getEmoticonsByRoom(7);
		assertEquals(2, stored.size());
		// Rows come back in hidden-idx order, so the second row is hidden idx 2 with message idx
		// 12.
		assertEquals(12, stored.get(1).getMediaCount());

		db.deleteChatRoom(7);    // LeaveHandler
		assertTrue(db.getEmoticonsByRoom(7).isEmpty());
		// Deleting room 7 leaves room 8's rows in place.
		assertEquals(5, db.countChatInfo(8));
	}

	@Test
	public void pendingChatSendGoesFromNotSentToFailedToGone() {
		ChatRoomSettings write = new ChatRoomSettings();
		// memberCount holds the room, roomImage the type, roomName the text and flags the
		// SendStatus ordinal.
		write.setMemberCount(7);
		write.setRoomImage("text");
		write.setRoomName("hello");
		write.setFlags(SendStatus.NOT_SEND_YET.ordinal());
		db.insertChatItem(write);

		// ChatUploadService picks it, the send fails
		ChatRoomSettings picked = db.getChatItemByIds(7, SendStatus.NOT_SEND_YET.ordinal());
		assertEquals("hello", picked.getRoomName());
		picked.setFlags(SendStatus.FAIL.ordinal());
		db.updateChatItem(picked);
		// Once its flags change to FAIL the row no longer matches the not-sent query but does
		// match the FAIL list.
		assertNull(db.getChatItemByIds(7, SendStatus.NOT_SEND_YET.ordinal()));
		assertEquals(1, db.getChatItemList(7, SendStatus.FAIL.ordinal()).size());

		// resend by id succeeds and the row is deleted
		ChatRoomSettings resend = db.getChatItem(picked.getLastReadTime());
		// deleteChatWriteInfo returns the number of rows removed.
		assertEquals(1, db.deleteChatWriteInfo(resend.getLastReadTime()));
		assertTrue(db.getChatItemList(7, SendStatus.FAIL.ordinal()).isEmpty());
	}

	@Test
	public void feedDraftIsRetriedAfterAFailureAndGoneAfterUpload() {
		// WriteFeedActivity stores the draft; FeedWriteService.run picks the oldest pending one
		ChatDetail draft = new ChatDetail(-1, "1700000000000", "5", "12", "[]", "[\"tag\"]", "hello",
				"place", "address", "0", 37, 2, "127", "", "", "", "");
		// The -1 id lets the insert assign one, and the returned id is positive.
		long id = db.insertEmoticon(draft);
		assertTrue(id > 0);
		ChatDetail next = db.getLatestEmoticonInfo();
		assertEquals(id, next.getChatId());
		assertEquals("1700000000000", next.getName());
		// getEmoticonsByIdx matches the fourth constructor argument, 12.
		assertEquals(1, db.getEmoticonsByIdx(12).size());

		// saveFeedDraft keeps uploaded media, then the upload fails
		db.updateEmoticon(new ChatDetail((int) id, next.getName(), "5", "12", "[{\"url\":\"u\"}]", "[]", "hello",
				"place", "address", "0", 37, 2, "127", "", "", "", ""));
		db.countReads((int) id);
		// After countReads the draft is no longer offered as the next pending one.
		assertNull(db.getLatestEmoticonInfo());

		// FeedListFragment retry, then writeFeed succeeds
		db.removeEmoticon((int) id);
		// removeEmoticon makes the draft pending again, and it carries the media list saved by
		// updateEmoticon.
		assertEquals("[{\"url\":\"u\"}]", db.getLatestEmoticonInfo().getAddress());
		db.updateRead(String.valueOf(id), "991", "link");
		db.deleteEmoticon((int) id);
		// After updateRead and deleteEmoticon nothing is pending.
		assertNull(db.getLatestEmoticonInfo());
	}

	@Test
	public void emoticonSetsAreBuiltOnceAndStickerHistoryKeepsTheNewestTwenty() throws Exception {
		EmoticonManager manager = new EmoticonManager();
		manager.checkEmoticonDb(context);
		int sets = db.getTotalEmoticonCount();
		assertTrue(sets > 1);
		manager.checkEmoticonDb(context);
		// Running checkEmoticonDb a second time leaves the number of sets unchanged.
		assertEquals(sets, db.getEmoticonInfos().size());

		manager.loadEmoticonSets(context);
		Conversation first = manager.getEmoticonSets().get(1);
		assertEquals("1-1", first.getMessages().get(0).getText());
		// Set index 1 starts with item 1-1 whose status is 1.
		assertEquals(1, first.getMessages().get(0).getStatus());

		for (int j = 1; j <= 21; j++) {
			ChatRoomSettings sent = new ChatRoomSettings();
			sent.setRoomImage("sticker");
			sent.setNotice("5-" + j);
			manager.addStickerHistory(context, sent);
			Thread.sleep(2);
		}
		// Twenty-one stickers are sent but only twenty are kept, so 5-1, the oldest, is dropped.
		assertEquals(20, db.countEmoticons());
		List<Message2> history = db.getEmoticonSetsByIdx(0);
		assertEquals("5-21", history.get(0).getText());
		// History index 0 is the newest item and index 19 the oldest still kept.
		assertEquals("5-2", history.get(19).getText());
	}

	@Test
	public void phoneBookSyncStoresOneRowPerContactKey() {
		AccountKey contact = new AccountKey();
		contact.setKey("k1");
		contact.setLabel("Old name");
		contact.setCompactKey("01012345678");
		db.insertReadInfos(Arrays.asList(contact));
		AccountKey renamed = new AccountKey();
		renamed.setKey("k1");
		renamed.setLabel("New name");
		renamed.setCompactKey("01012345678");
		// The second row has the same key k1, so it replaces the first instead of adding one.
		db.insertReadInfos(Arrays.asList(renamed));
		db.getChatCount(0);    // tasks run in order: the inserts are done

		// Opening the file read-only outside Room checks the stored table and columns directly;
		// the raw query fixes the table name contact_info and the columns name and tel.
		SQLiteDatabase file = SQLiteDatabase.openDatabase(context.getDatabasePath("futurepia_db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = file.rawQuery("SELECT name, tel FROM contact_info", null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("New name", c.getString(0));
		} finally {
			file.close();
		}
	}

	private static TimedValue keyword(String label, long time) {
		TimedValue item = new TimedValue();
		item.setLabel(label);
		item.setTimestamp(time);
		return item;
	}

	@Test
	public void recentSearchKeywordsAreListedNewestFirstAndClearedByTheFooter() {
		// SearchKeywordAdapter: a new keyword is inserted, a repeated one gets a new time
		db.insertChat(keyword("coffee", 1000L));
		db.insertChat(keyword("tea", 2000L));
		// Keywords come newest first, so at this point tea (2000) is index 0 and coffee index 1.
		TimedValue coffee = db.getChatRooms().get(1);
		coffee.setTimestamp(3000L);
		db.updateChat(coffee);
		// With its time raised to 3000, coffee moves ahead of tea.
		assertEquals("coffee", db.getChatRooms().get(0).getLabel());

		// Index 1 is now tea, leaving only coffee.
		db.deleteChat(db.getChatRooms().get(1));    // the row's delete button
		assertEquals(1, db.getChatRooms().size());
		db.getChatRoomCount();    // the footer row clears the list
		assertTrue(db.getChatRooms().isEmpty());
	}

	@Test
	public void groupNoticeStaysHiddenAfterNotOpenAgain() {
		assertEquals(0, db.countChatMessages(12, 5));
		db.insertChatRange(12, 5);    // GroupFeedFragment's "don't open again"
		db.insertChatRange(12, 5);
		// A second insert of the same pair adds no row, and another second value, 6, counts
		// nothing.
		assertEquals(1, db.countChatMessages(12, 5));
		assertEquals(0, db.countChatMessages(12, 6));
	}

	private static UserInfo friend(int seq, String nickname, int favorite) {
		UserInfo friend = new UserInfo();
		friend.setSeq(seq);
		// The nickname argument goes into phone, which is the field the listing sorts on; nickname
		// itself is always domain.
		friend.setNickname("domain");
		friend.setPhone(nickname);
		friend.setAddress("id" + seq);
		friend.setAge(1);
		friend.setRank(favorite);
		return friend;
	}

	@Test
	public void friendsAreListedByNameWithFavoritesApartAndUnfollowRemovesThem() {
		db.insertMessages(Arrays.asList(friend(2, "bob", 0), friend(1, "Carol", 1)));
		db.insertMessage(friend(3, "alice", 0));

		// The result is the highest seq stored, 3.
		assertEquals(3, db.getMaxMessageId());
		List<UserInfo> all = db.getSentMessages();
		assertEquals("alice", all.get(0).getPhone());
		// Sorting ignores case: alice, bob, Carol, where a plain character order would put Carol
		// first.
		assertEquals("Carol", all.get(2).getPhone());
		// Only rows with rank 1 come back, at first only Carol.
		assertEquals(1, db.getPendingMessages().size());

		// ChatFragment: an existing friend is updated, not inserted again
		UserInfo bob = db.getMessage(2);
		bob.setRank(1);
		db.updateMessage(bob);
		assertEquals(2, db.getPendingMessages().size());
		db.deleteMessage(2);
		assertNull(db.getMessage(2));
		// After deleteMessage, seq 2 is missing both from lookup by id and from the id list.
		assertFalse(db.getRoomIds().contains(2));
	}
}
