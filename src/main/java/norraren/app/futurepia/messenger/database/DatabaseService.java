/*
 * Gives the app one shared entry point to its Room database. Each public method builds a small
 * AsyncTask subclass that runs one DAO call on the AsyncTask worker thread, and most of them block
 * on get() so the caller receives the result as an ordinary return value. Each task holds the
 * database only through a WeakReference and falls back to 0, 0L or null if that reference is
 * cleared; the public wrapper turns ExecutionException and InterruptedException into its own
 * sentinel, usually -1, 0 or null, after logging or printing the stack trace. execute() uses
 * AsyncTask's default serial executor, so tasks run one at a time in the order they were
 * submitted, and a fire-and-forget write such as clearAll or updateChatInfos finishes before any
 * later blocking read starts. For the same reason, the blocking wrappers must not be called from
 * inside doInBackground of another task started with execute(): the new task would queue behind
 * the running one and get() would wait forever.
 */
package norraren.app.futurepia.messenger.database;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import norraren.app.futurepia.messenger.model2.AccountKey;
import norraren.app.futurepia.messenger.model2.TimedValue;
import norraren.app.futurepia.messenger.chat.ChatLastInput;
import norraren.app.futurepia.messenger.chat.ChatLastRead;
import norraren.app.futurepia.messenger.chat.ChatMessage;
import norraren.app.futurepia.messenger.chat.ChatRoomSettings;
import norraren.app.futurepia.messenger.chat.MessageStats;
import norraren.app.futurepia.messenger.dto2.ChatDetail;
import norraren.app.futurepia.messenger.dto2.FeedUploadInfo;
import norraren.app.futurepia.messenger.dto2.MessageRecord;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.dto2.UserInfo;
import norraren.app.futurepia.messenger.data.emoticon.Conversation;
import norraren.app.futurepia.messenger.data.emoticon.Message2;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Holds one Room database, built in the private constructor and shared by every task this class
 * creates. Because every wrapper passes the same field to its task, all reads and writes go
 * through one database object and one serial task queue.
 */
public class DatabaseService {
    private static final String TAG = "DatabaseService";
    /**
     * This is the strong reference that keeps the database reachable. The tasks only hold it
     * weakly, so their cleared-reference branches can run only if nothing else refers to the
     * database object any more.
     */
    private FuturepiaDatabase database;
    /**
     * Lazily created by getInstance and never reset anywhere in this class, so the database is
     * built at most once while the class stays loaded.
     */
    private static DatabaseService instance;

    private DatabaseService(Context context) {
        // The builder points at one fixed database name, so every build in the process addresses
        // the same file. The migration list is consulted only when the existing file carries an
        // older schema version than the database class declares.
        RoomDatabase.Builder<FuturepiaDatabase> builder = Room.databaseBuilder(context,
                        FuturepiaDatabase.class,
                        "futurepia_db")
                .addMigrations(AppDatabaseMigrations.MIGRATION_1_2,
                        AppDatabaseMigrations.MIGRATION_2_3,
                        AppDatabaseMigrations.MIGRATION_3_4,
                        AppDatabaseMigrations.MIGRATION_4_5,
                        AppDatabaseMigrations.MIGRATION_5_6,
                        AppDatabaseMigrations.MIGRATION_6_7,
                        AppDatabaseMigrations.MIGRATION_7_8,
                        AppDatabaseMigrations.MIGRATION_8_9,
                        AppDatabaseMigrations.MIGRATION_9_10,
                        AppDatabaseMigrations.MIGRATION_10_11,
                        AppDatabaseMigrations.MIGRATION_11_12,
                        AppDatabaseMigrations.MIGRATION_12_13,
                        AppDatabaseMigrations.MIGRATION_13_14,
                        AppDatabaseMigrations.MIGRATION_14_15,
                        AppDatabaseMigrations.MIGRATION_15_16
                );

        // build() does not open the file yet. Room opens it on the first DAO call, which here
        // happens inside a task's doInBackground, and then runs the needed steps in order; a file
        // at version 3 goes through 3→4, 4→5 and onward. If the listed steps cannot reach the
        // declared version, Room throws at that moment, and the error reaches the wrapper as an
        // ExecutionException.
        database = builder.build();
    }

    /**
     * Synchronized on the class, so two threads racing on the first call still create only one
     * service. The Context from that first call is the one handed to Room, and every later call
     * ignores its context argument.
     */
    public static synchronized DatabaseService getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseService(context);
        }
        return instance;
    }

    // UserInfo add
    public long insertMessage(UserInfo message) {
        // execute() queues InsertMessageTask and get() blocks this thread until
        // friendInfoDao().insert has run. The result is that call's long, 0 if the task found its
        // reference cleared, or -1 when the task threw or the wait was interrupted.
        try {
            AsyncTask<UserInfo, Void, Long> task = new InsertMessageTask(database).execute(message);
            return task.get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return -1;
    }

    public long[] insertMessages(List<UserInfo> messages) {
        // The list is copied into an array so it can travel as the task's varargs, and the DAO
        // receives the whole batch in one insertAll call. messages must be non-null: a
        // NullPointerException from toArray is not one of the caught types and reaches the caller.
        // Both a cleared reference and a failed wait give null.
        try {
            return new InsertMessagesTask(database).execute(messages.toArray(new UserInfo[0])).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Returns the list from friendInfoDao().getAll(), run by GetPendingMessagesTask. null covers
     * three cases callers cannot tell apart: a cleared reference, a thrown task and an interrupted
     * wait.
     */
    public List<UserInfo> getPendingMessages() {
        try {
            return new GetPendingMessagesTask(database).execute().get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Returns friendInfoDao().getAllSorted() through GetSentMessagesTask, with the same null rules
     * as the other list readers in this group.
     */
    public List<UserInfo> getSentMessages() {
        try {
            return new GetSentMessagesTask(database).execute().get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Returns friendInfoDao().getActive() through GetFailedMessagesTask. null means failure,
     * interruption or a cleared reference.
     */
    public List<UserInfo> getFailedMessages() {
        try {
            return new GetFailedMessagesTask(database).execute().get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Returns friendInfoDao().getInactive() through GetAllMessagesTask. null means failure,
     * interruption or a cleared reference.
     */
    public List<UserInfo> getAllMessages() {
        try {
            return new GetAllMessagesTask(database).execute().get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    // UserInfo update
    public int updateMessage(UserInfo client) {
        // UpdateMessageTask passes the object to friendInfoDao().delete and returns that call's
        // int. -1 marks a thrown task or an interrupted wait, and 0 also comes back from the
        // task's cleared-reference branch.
        try {
            AsyncTask<UserInfo, Void, Integer> task = new UpdateMessageTask(database).execute(client);
            return task.get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return -1;
    }

    // UserInfo delete
    public static class DeleteMessageTask extends AsyncTask<Integer, Void, Integer> {
        /**
         * Weak, so a queued task does not by itself keep the database reachable. In practice the
         * singleton's strong field keeps get() non-null for as long as the service exists.
         */
        WeakReference<FuturepiaDatabase> databaseRef;

        DeleteMessageTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Integer... id) {
            // get() is read twice, once for the check and once for the call. The singleton keeps
            // the object strongly reachable, so both reads return the same database.
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // id[0] is the single Integer passed by deleteMessage. Any extra varargs would be
            // ignored.
            return databaseRef.get()
                    .friendInfoDao()
                    .deleteById(id[0]);
        }
    }

    /**
     * Blocks until friendInfoDao().deleteById(id) has run. -1 means the task threw or the wait was
     * interrupted; 0 also comes from the task's cleared-reference branch.
     */
    public int deleteMessage(int id) {
        try {
            return new DeleteMessageTask(database).execute(id).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return -1;
    }

    /**
     * RemoveEmoticonTask hands the id to readStateDao().updateSendStatus and returns its int. -1
     * marks a failed or interrupted wait.
     */
    public int removeEmoticon(int id) {
        try {
            AsyncTask<Integer, Void, Integer> task = new RemoveEmoticonTask(database).execute(id);
            return task.get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return -1;
    }

    /**
     * Backs countMessages. The room id in params[0] goes to syncDao().deleteByChatRoom, and that
     * call's int is the task's result, which the wrapper widens to long.
     */
    private static class CountMessagesTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        CountMessagesTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            return databaseRef.get()
                    .syncDao()
                    .deleteByChatRoom(params[0]);
        }
    }

    /**
     * ret starts at 0, so a failed or interrupted wait returns 0, the same value the task gives
     * for a cleared reference. Otherwise the value is the long from relationDao().insert.
     */
    public long insertChat(TimedValue chat) {
        long ret = 0;
        try {
            // The exceptions here go to printStackTrace rather than the log helper, so they show
            // up in the standard error output and not under this class's tag.
            ret = new InsertChatTask(database).execute(chat).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public long[] insertChatInfos(List<ChatMessage> chatInfos) {
        long[] ret = null;
        // Null or empty input skips the database entirely and returns null. A one-element array
        // holding -1 is the failure marker, both here and inside the task.
        if (chatInfos != null && !chatInfos.isEmpty()) {
            try {
                ChatMessage[] array = chatInfos.toArray(new ChatMessage[0]);
                if (array != null) {
                    // The array is passed as one varargs element because the task's Params type is
                    // ChatMessage[] itself, so doInBackground finds it at chatInfos[0]. Two
                    // messages therefore arrive as a single two-element batch for one
                    // insertMessages call.
                    ret = new InsertChatInfosTask(database).execute(array).get();
                }
            } catch (ExecutionException e) {
                // A failure replaces any result with {-1}, which matches what InsertChatInfosTask
                // returns when the insert itself throws. Callers can check ret[0] == -1 for either
                // case.
                ret = new long[]{-1};
                e.printStackTrace();
            } catch (InterruptedException e) {
                ret = new long[]{-1};
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Reads readStateDao().getAllChatWriteInfos() through GetEmoticonListTask. null means failure,
     * interruption or a cleared reference.
     */
    public List<ChatDetail> getEmoticons() {
        try {
            return new GetEmoticonListTask(database).execute().get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    public int updateChat(TimedValue chat) {
        // ret keeps 0 when the wait fails. Otherwise it holds the int relationDao().update
        // returned for the given value.
        int ret = 0;
        try {
            ret = new UpdateChatTask(database).execute(chat).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Looks up contactDao().findByChatRoom(chatRoomId). null is returned on failure, on
     * interruption and when the task finds its reference cleared.
     */
    public ChatLastInput getWriteInfo(int chatRoomId) {
        try {
            return new GetWriteInfoTask(database).execute(chatRoomId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * UpsertWriteInfoTask returns the long from contactDao().insert. 0 stands for both failure and
     * a cleared reference.
     */
    public long upsertWriteInfo(ChatLastInput writeInfo) {
        try {
            return new UpsertWriteInfoTask(database).execute(writeInfo).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * InsertWriteInfoTask calls contactDao().deleteByChatRoom with writeInfo.getRoomIdx(), and its
     * Integer result is widened to long. A null writeInfo makes getRoomIdx throw in the
     * background; that reaches this method as an ExecutionException and gives 0.
     */
    public long insertWriteInfo(ChatLastInput writeInfo) {
        try {
            return new InsertWriteInfoTask(database).execute(writeInfo).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Removes rows through messageDao().deleteByTimestamp, keyed by the long passed in.
     */
    public int deleteChatWriteInfo(long timestamp) {
        int ret = 0;
        try {
            ret = new DeleteChatWriteInfoTask(database).execute(timestamp).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Logged after the try block, so the outcome is recorded whether or not the task
        // succeeded; after a failure the logged result is 0.
        LogUtils.logInfo(TAG, "## deleteChatWriteInfo id : " + timestamp +
                ", result : " + ret);
        return ret;
    }

    /**
     * DeleteChatTask passes the value to relationDao().delete and returns that call's int. 0 also
     * covers failure and a cleared reference.
     */
    public int deleteChat(TimedValue timed) {
        int ret = 0;
        try {
            ret = new DeleteChatTask(database).execute(timed).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Deletes every stored search keyword (SearchKeywordAdapter's footer row) and returns how many
     * were removed; 0 on failure.
     */
    public int getChatRoomCount() {
        // The int comes from relationDao().clearAll(), run by GetChatRoomCountTask. A cleared
        // reference also yields 0, so 0 alone does not show whether the call ran.
        int cnt = 0;

        try {
            cnt = new GetChatRoomCountTask(database).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return cnt;
    }

    /**
     * Returns relationDao().getAll() through GetChatRoomsTask. null means failure, interruption or
     * a cleared reference.
     */
    public List<TimedValue> getChatRooms() {
        try {
            return new GetChatRoomsTask(database).execute().get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }

        return null;
    }

    // ReadInfo
    public long insertReadInfo(ChatLastRead readInfo) {
        // InsertReadInfoTask returns the long from syncDao().insert. 0 covers failure and a
        // cleared reference.
        try {
            return new InsertReadInfoTask(database).execute(readInfo).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long[] insertEmoticons(List<MessageStats> emoticons) {
        long[] ret = null;
        // Same empty-input rule as insertChatInfos, but here a failure leaves ret null instead of
        // {-1}. Null is therefore the only marker, and it also means "nothing to insert".
        if (emoticons != null && !emoticons.isEmpty()) {
            try {
                MessageStats[] emoticonsArray = emoticons.toArray(new MessageStats[0]);
                if (emoticonsArray != null) {
                    // Unlike insertChatInfos, the array is spread as ordinary varargs because the
                    // task's Params type is MessageStats, and chatHiddenDao().insertAll receives
                    // that whole array.
                    ret = new InsertEmoticonsTask(database).execute(emoticonsArray).get();
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public int countChatMessages(int chatRoomId, int fromIndex) {
        List<FeedUploadInfo> chatMessageRange = null;

        try {
            // Two Integers travel in one varargs array and are read back as chatRoomId[0] and
            // chatRoomId[1]; the second is fromIndex, even though the task's parameter name
            // suggests only a room id.
            chatMessageRange = new GetChatMessageRangeTask(database).execute(chatRoomId, fromIndex).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The count is the size of the fetched list. For example, four FeedUploadInfo rows for the
        // room from fromIndex on give 4, while failure, interruption or a null list all give 0.
        return chatMessageRange == null ? 0 : chatMessageRange.size();
    }

    public int countChatInfo(int chatRoomId) {
        int maxHiddenIndex = 0;

        try {
            // The value is chatHiddenDao().getMaxHiddenIdx(chatRoomId), a single index rather than
            // a row count. It stays 0 on failure.
            maxHiddenIndex = new CountChatInfoTask(database).execute(chatRoomId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return maxHiddenIndex;
    }

    public List<MessageStats> getEmoticonsByRoom(int chatRoomId) {
        try {
            // Reads chatHiddenDao().getByRoom(chatRoomId). null means failure, interruption or a
            // cleared reference.
            return new GetEmoticonsByRoomTask(database).execute(chatRoomId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    public int countReads(int chatRoomId) {
        try {
            // Returns readStateDao().countChatWriteInfosByRoom(chatRoomId). Here -1 marks failure,
            // while the task's cleared-reference branch gives 0.
            return new CountReadsTask(database).execute(chatRoomId).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }

        return -1;
    }

    public ChatLastRead getReadInfo(int chatRoomId) {
        try {
            // Returns syncDao().findByChatRoom(chatRoomId). null means failure, interruption or a
            // cleared reference.
            return new GetReadInfoTask(database).execute(chatRoomId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    public int updateNewAll(int chatIndex) {
        LogUtils.logInfo(TAG, "## updateNewAll cI : " + chatIndex);
        int ret = 0;
        try {
            // MarkAllNewTask runs chatMessageDao().countFrom(chatIndex) and returns its int. The
            // log line above is written before the task starts, so it appears even when the task
            // fails.
            ret = new MarkAllNewTask(database).execute(chatIndex).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void insertChatRange(int chatRoomId, int index) {
        // The new FeedUploadInfo is built with 0L as its first constructor argument, followed by
        // the room id and the index.
        FeedUploadInfo feedUploadInfo = new FeedUploadInfo(0L, chatRoomId, index);
        // Fire-and-forget: there is no get(), so this method returns before the row is written.
        // Because tasks share the serial executor, a blocking call made afterwards, such as
        // countChatMessages, runs only after this insert.
        new InsertChatRangeTask(database).execute(feedUploadInfo);
    }

    public int updateRead(String chatRoomId, String reads, String chatIndex) {
        try {
            // All three values are Strings because one AsyncTask has a single Params type.
            // UpdateReadTask converts the first back with Integer.valueOf; "12" becomes 12, while
            // "abc" throws NumberFormatException in the background, which arrives here as an
            // ExecutionException and returns -1.
            return new UpdateReadTask(database).execute(chatRoomId, reads, chatIndex).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return -1;
    }

    // ChatInfo read(id)
    private static class GetChatInfoTask extends AsyncTask<Integer, Void, ChatMessage> {
        /**
         * Weak reference to the shared database, with the same cleared-reference fallback as the
         * other tasks; here the fallback is null.
         */
        WeakReference<FuturepiaDatabase> databaseRef;

        GetChatInfoTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected ChatMessage doInBackground(Integer... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // params[0] is the id passed by getChatInfo and goes straight to
            // chatMessageDao().findById.
            return databaseRef.get()
                    .chatMessageDao()
                    .findById(params[0]);
        }
    }

    /**
     * Backs getChatInfoList. The three Integers arrive as room id, before and after, and getPage
     * receives them in that position, so swapping them at the call site changes the query without
     * any error.
     */
    private static class GetChatInfoListTask extends AsyncTask<Integer, Void, List<ChatMessage>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetChatInfoListTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<ChatMessage> doInBackground(Integer... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            return databaseRef.get()
                    .chatMessageDao()
                    .getPage(params[0], params[1], params[2]);
        }
    }

    /**
     * Backs getChatInfoByIds: params[0] is the room id and params[1] the message id, both
     * forwarded to chatMessageDao().findAt.
     */
    private static class GetChatInfoByIdsTask extends AsyncTask<Integer, Void, ChatMessage> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetChatInfoByIdsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected ChatMessage doInBackground(Integer... params) {
            // The unbraced if guards only the return on the next line. When the reference is live,
            // execution falls through to the DAO call.
            if (databaseRef == null || databaseRef.get() == null)
                return null;

            return databaseRef.get()
                    .chatMessageDao()
                    .findAt(params[0], params[1]);
        }
    }

    /**
     * Backs getChatCountSince. Its only parameter, the room id, is handed to
     * chatMessageDao().deleteById, and that call's int is returned.
     */
    private static class GetChatCountSinceTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetChatCountSinceTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }

            return databaseRef.get()
                    .chatMessageDao()
                    .deleteById(params[0]);
        }
    }

    /**
     * Takes no parameters (Void) and returns chatMessageDao().countAll(), or 0 when the reference
     * is cleared.
     */
    private static class GetLastChatIndexTask extends AsyncTask<Void, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetLastChatIndexTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }

            return databaseRef.get()
                    .chatMessageDao()
                    .countAll();
        }
    }

    /**
     * Returns chatMessageDao().countOlder(params[0]) for the room id from getLatestWriteIndex.
     */
    private static class GetLatestWriteIndexTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetLatestWriteIndexTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }

            return databaseRef.get()
                    .chatMessageDao()
                    .countOlder(params[0]);
        }
    }

    /**
     * Returns chatMessageDao().countTo(params[0]) for the room id from getLatestIndex.
     */
    private static class GetLatestIndexTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetLatestIndexTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }

            return databaseRef.get()
                    .chatMessageDao()
                    .countTo(params[0]);
        }
    }

    /**
     * Returns chatMessageDao().countByRoom(params[0]). DeleteChatRoomByIdTask runs the same DAO
     * call.
     */
    private static class GetChatCountTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetChatCountTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }

            return databaseRef.get()
                    .chatMessageDao()
                    .countByRoom(params[0]);
        }
    }

    public int getLastChatIndex() {
        // Starts at 0, so a failed or interrupted wait returns the same value as a cleared
        // reference or an empty result from countAll.
        int lastChatIndex = 0;
        try {
            lastChatIndex = new GetLastChatIndexTask(database).execute().get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }

        return lastChatIndex;
    }

    public int getLatestWriteIndex(int chatRoomId) {
        try {
            // -1 marks failure here, so callers can tell it apart from a real count of 0. The
            // task's cleared-reference branch still gives 0.
            return new GetLatestWriteIndexTask(database).execute(chatRoomId).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return -1;
    }

    public int getLatestIndex(int chatRoomId) {
        try {
            // 0 on failure, which is the same value as a cleared reference, so this wrapper cannot
            // report errors separately.
            return new GetLatestIndexTask(database).execute(chatRoomId).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return 0;
    }

    public int getChatCountSince(int chatRoomId) {
        try {
            // Returns the int from chatMessageDao().deleteById(chatRoomId), run by
            // GetChatCountSinceTask. It returns 0 on failure.
            return new GetChatCountSinceTask(database).execute(chatRoomId).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return 0;
    }

    public int deleteChatRoomById(int chatRoomId) {
        try {
            // DeleteChatRoomByIdTask returns chatMessageDao().countByRoom(chatRoomId), the same
            // call getChatCount makes, so both wrappers yield the same number for the same room.
            return new DeleteChatRoomByIdTask(database).execute(chatRoomId).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return 0;
    }

    public int getChatCount(int chatRoomId) {
        try {
            // 0 covers failure, interruption, a cleared reference and a room without rows.
            return new GetChatCountTask(database).execute(chatRoomId).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return 0;
    }

    public ChatMessage getChatInfo(int id) {
        try {
            // Returns chatMessageDao().findById(id), or null for failure, interruption or a
            // cleared reference.
            return new GetChatInfoTask(database).execute(id).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    public ChatMessage getChatInfoByIds(int chatRoomId, int msgId) {
        try {
            // Arguments go in the order room id, then message id, which is the order
            // GetChatInfoByIdsTask forwards to findAt.
            return new GetChatInfoByIdsTask(database).execute(chatRoomId, msgId).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * The task's result is the LiveData itself. The background step only wires a MediatorLiveData
     * to the DAO's observable query, and the counts arrive later on the main thread.
     */
    private static class ObserveRoomCountTask extends AsyncTask<Void, Void, LiveData<Integer>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        ObserveRoomCountTask(FuturepiaDatabase db) {
            databaseRef = new WeakReference<>(db);
        }

        @Override
        protected LiveData<Integer> doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            return buildLiveData();
        }

        // forwards only non-null values that differ from the last forwarded one
        private LiveData<Integer> buildLiveData() {
            // MediatorLiveData subscribes to its sources only while it has an active observer, so
            // nothing is read from the DAO until someone observes the returned LiveData.
            final MediatorLiveData<Integer> result = new MediatorLiveData<>();
            result.addSource(databaseRef.get().chatMessageDao().observeAll(),
                    new Observer<Integer>() {
                        // Memory of the last forwarded count for this one mediator. It starts
                        // null, so the first non-null value always passes; for example, source
                        // values 2, 2, null, 5, 2 reach the result as 2, 5, 2.
                        private Integer lastValue = null;
                        @Override
                        public void onChanged(Integer value) {
                            if (value != null && !(lastValue != null && lastValue.equals(value))) {
                                lastValue = value;
                                // onChanged is dispatched on the main thread, so setValue rather
                                // than postValue is the matching call here.
                                result.setValue(value);
                            }
                        }
                    });
            return result;
        }
    }

    public LiveData<Integer> observeRoomCount() {
        // Blocks only until the mediator is built. Each call creates a new mediator with its own
        // duplicate filter, so two callers do not share lastValue; null comes back on failure,
        // interruption or a cleared reference.
        AsyncTask<Void, Void, LiveData<Integer>> task = new ObserveRoomCountTask(database);
        try {
            return task.execute().get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Same wiring as ObserveRoomCountTask, but the source is chatMessageDao().liveTotal().
     */
    private static class ObserveChatCountTask extends AsyncTask<Void, Void, LiveData<Integer>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        ObserveChatCountTask(FuturepiaDatabase db) {
            databaseRef = new WeakReference<>(db);
        }

        @Override
        protected LiveData<Integer> doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            return buildLiveData();
        }

        // forwards only non-null values that differ from the last forwarded one
        private LiveData<Integer> buildLiveData() {
            final MediatorLiveData<Integer> result = new MediatorLiveData<>();
            // Each call of observeChatCount builds a separate mediator over liveTotal(), so
            // unsubscribing one does not affect another.
            result.addSource(databaseRef.get().chatMessageDao().liveTotal(),
                    new Observer<Integer>() {
                        // The filter starts empty, so the first non-null total after subscription
                        // is always forwarded. Repeated equal totals are then dropped.
                        private Integer lastValue = null;
                        @Override
                        public void onChanged(Integer value) {
                            if (value != null && !(lastValue != null && lastValue.equals(value))) {
                                lastValue = value;
                                result.setValue(value);
                            }
                        }
                    });
            return result;
        }
    }

    public LiveData<Integer> observeChatCount() {
        // Returns null when interrupted, when the task throws, or when its reference was cleared;
        // otherwise it returns a mediator whose first value arrives after observation starts.
        AsyncTask<Void, Void, LiveData<Integer>> task = new ObserveChatCountTask(database);
        try {
            return task.execute().get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Same wiring as the other two observers, with chatMessageDao().liveCount() as the source.
     */
    private static class ObserveUnreadCountTask extends AsyncTask<Void, Void, LiveData<Integer>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        ObserveUnreadCountTask(FuturepiaDatabase db) {
            databaseRef = new WeakReference<>(db);
        }

        @Override
        protected LiveData<Integer> doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            return buildLiveData();
        }

        // forwards only non-null values that differ from the last forwarded one
        private LiveData<Integer> buildLiveData() {
            final MediatorLiveData<Integer> result = new MediatorLiveData<>();
            // Subscription to liveCount() begins only once the returned mediator becomes active,
            // as with the other observers.
            result.addSource(databaseRef.get().chatMessageDao().liveCount(),
                    new Observer<Integer>() {
                        // The state is per mediator: an equal count after a null is still
                        // suppressed, because null never replaces lastValue.
                        private Integer lastValue = null;
                        @Override
                        public void onChanged(Integer value) {
                            if (value != null && !(lastValue != null && lastValue.equals(value))) {
                                lastValue = value;
                                result.setValue(value);
                            }
                        }
                    });
            return result;
        }
    }

    public LiveData<Integer> observeUnreadCount() {
        // Each call builds a fresh mediator, so a new subscriber always receives the current count
        // even if another subscriber has already seen it.
        AsyncTask<Void, Void, LiveData<Integer>> task = new ObserveUnreadCountTask(database);
        try {
            return task.execute().get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Uses String as its Params type so that the room id and the keyword fit into one varargs
     * array; params[0] carries the id as text.
     */
    private static class SearchChatInfoListTask extends AsyncTask<String, Void, List<ChatMessage>> {
        WeakReference<FuturepiaDatabase> databaseRef;
        SearchChatInfoListTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<ChatMessage> doInBackground(String... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // searchChatInfoList(42, "hi") sends {"42", "hi"}, and parseInt turns "42" back into
            // 42 before findByKeyword runs. The first string always comes from
            // String.valueOf(int), so this parse cannot fail.
            return databaseRef.get().chatMessageDao()
                    .findByKeyword(Integer.parseInt(params[0]), params[1]);
        }
    }

    public List<ChatMessage> searchChatInfoList(int chatRoomId, String keyword) {
        try {
            // Returns the matches from chatMessageDao().findByKeyword. The keyword is passed
            // through unchanged, and null means failure, interruption or a cleared reference.
            return new SearchChatInfoListTask(database).execute(String.valueOf(chatRoomId), keyword).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    // ChatInfo update
    public int updateChatInfo(ChatMessage chatInfo) {
        // ret keeps 0 after a failure. Otherwise it is chatMessageDao().update's int, which is
        // also logged before returning.
        int ret = 0;
        try {
            ret = new UpdateChatInfoTask(database).execute(chatInfo).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        LogUtils.logInfo(TAG, "## updateChatInfo ret : " + ret);
        return ret;
    }

    public void updateChatInfos(List<ChatMessage> chatInfos) {
        // Null or empty input does nothing. Otherwise the batch is handed to UpdateChatInfosTask
        // without get(), so no count is returned and the method returns before the work runs.
        if (chatInfos != null && !chatInfos.isEmpty()) {
            AsyncTask<ChatMessage, Void, Integer> task = new UpdateChatInfosTask(database);
            ChatMessage[] array = chatInfos.toArray(new ChatMessage[0]);
            // The serial executor runs this batch before any blocking call submitted after it, so
            // a following getChatInfoList sees its effect.
            if (array != null) {
                task.execute(array);
            }
        }
    }

    public List<ChatMessage> getChatInfoList(int chatRoomId, int before, int after) {
        // The log labels the two bounds fromIdx and toIdx, but they are passed to the task in the
        // order before, after.
        LogUtils.logInfo(TAG, "## getChatInfoList chatRoomIdx : " + chatRoomId +
                ", fromIdx : " + before + ", toIdx : " + after);
        try {
            // The three Integers reach GetChatInfoListTask as room id, before and after, which
            // getPage receives positionally.
            return new GetChatInfoListTask(database).execute(chatRoomId, before, after).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    public List<ChatMessage> getChatInfoListFromIdx(int chatRoomId, int offset) {
        LogUtils.logInfo(TAG, "## getChatInfoListFromIdx chatRoomIdx : " + chatRoomId +
                ", fromIdx : " + offset);
        try {
            // GetChatInfoListFromIdxTask forwards room id and offset, in that order, to
            // chatMessageDao().listPage.
            return new GetChatInfoListFromIdxTask(database).execute(chatRoomId, offset).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Same String packing as SearchChatInfoListTask; params[0] is converted with Integer.valueOf
     * and the query is chatMessageDao().searchInRoom.
     */
    private static class GetChatInfoListByKeywordTask extends AsyncTask<String, Void, List<ChatMessage>> {
        WeakReference<FuturepiaDatabase> databaseRef;
        GetChatInfoListByKeywordTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<ChatMessage> doInBackground(String... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            return databaseRef.get().chatMessageDao()
                    .searchInRoom(Integer.valueOf(params[0]), params[1]);
        }
    }

    public List<ChatMessage> getChatInfoListByKeyword(int chatRoomId, String keyword) {
        try {
            // The room id is sent as String.valueOf(chatRoomId), so the conversion in the task
            // always sees digits, possibly with a leading minus sign.
            return new GetChatInfoListByKeywordTask(database).execute(String.valueOf(chatRoomId), keyword).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    public List<Integer> getChatRoomIds() {
        // The empty list survives only when the wait fails. A cleared reference replaces it with
        // the task's null, so callers must handle both an empty list and null.
        List<Integer> roomIds = new ArrayList<>();
        try {
            roomIds = new GetChatRoomIdsTask(database).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return roomIds;
    }

    public List<Integer> getUnreadRoomIds() {
        // Same empty-or-null rules as getChatRoomIds; the ids come from
        // chatFileDao().getHiddenIds().
        List<Integer> roomIds = new ArrayList<>();
        try {
            roomIds = new GetUnreadRoomIdsTask(database).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return roomIds;
    }

    public List<Integer> getRoomIdsAll() {
        // Same empty-or-null rules; the ids come from chatFileDao().getPinnedIds().
        List<Integer> roomIds = new ArrayList<>();
        try {
            roomIds = new GetRoomIdsAllTask(database).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return roomIds;
    }

    public long insertContact(RoomInfo contactInfo) {
        try {
            // InsertContactTask returns the long from chatFileDao().insert. 0 covers failure and a
            // cleared reference.
            return new InsertContactTask(database).execute(contactInfo).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long updateContact(RoomInfo info) {
        try {
            // UpdateContactTask returns chatFileDao().update's int, which is widened to this
            // method's long; 0 on failure.
            return new UpdateContactTask(database).execute(info).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int deleteContact(int chatRoomId) {
        int ret = 0;
        try {
            // Deletes through chatFileDao().deleteById(chatRoomId). ret stays 0 on failure.
            ret = new DeleteContactTask(database).execute(chatRoomId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public RoomInfo getContact(int chatRoomId) {
        RoomInfo contactInfo = null;
        try {
            // Reads chatFileDao().findById(chatRoomId). contactInfo stays null on failure.
            contactInfo = new GetContactTask(database).execute(chatRoomId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return contactInfo;
    }

    public int countContacts(int chatRoomId) {
        int ret = 0;
        try {
            // CountContactsTask returns profileDao().deleteByRoom(chatRoomId). 0 covers failure
            // and a cleared reference.
            ret = new CountContactsTask(database).execute(chatRoomId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public List<RoomInfo> getContactList() {
        List<RoomInfo> contactList = null;
        try {
            // Reads chatFileDao().getAll(). contactList stays null on failure.
            contactList = new GetContactListTask(database).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return contactList;
    }

    public List<RoomInfo> getContacts(String name) {
        try {
            // The name goes to chatFileDao().findByName as it is, with no trimming or case change
            // here.
            return new GetContactsTask(database).execute(name).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<MessageRecord> getReactions(int chatRoomId) {
        try {
            // Reads profileDao().findByRoom(chatRoomId). null means failure, interruption or a
            // cleared reference.
            return new GetReactionsTask(database).execute(chatRoomId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    public long[] insertReactions(List<MessageRecord> reactions) {
        long[] ret = null;
        // Null or empty input returns null without touching the database, which is the same value
        // a failed insert leaves.
        if (reactions != null && !reactions.isEmpty()) {
            try {
                MessageRecord[] array = reactions.toArray(new MessageRecord[0]);
                if (array != null) {
                    // The array spreads into InsertReactionsTask's varargs, and
                    // profileDao().insertAll receives it whole.
                    ret = new InsertReactionsTask(database).execute(array).get();
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public int deleteChatRange(int chatRoomId, int index) {
        int ret = 0;
        try {
            // DeleteChatRangeTask returns profileDao().countUnread(chatRoomId, index), with the
            // arguments kept in that order.
            ret = new DeleteChatRangeTask(database).execute(chatRoomId, index).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void clearAll() {
        // Fire-and-forget: this returns at once, and clearAllTables runs on the worker thread.
        // Room rejects that call on the main thread, so the worker thread is where it has to run.
        // Blocking calls submitted afterwards run after it on the serial executor and see empty
        // tables.
        new ClearDatabaseTask(database).execute();
    }

    public List<Integer> getRoomIds() {
        try {
            // Returns friendInfoDao().getIds(). Unlike the chatFileDao id readers, failure here
            // gives null rather than an empty list.
            return new GetRoomIdsTask(database).execute().get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    public long[] insertEmoticonInfos(List<Conversation> emoticonInfos) {
        long[] ret = null;
        // Null or empty input returns null. Otherwise memberDao().insertEmoticonInfos gets the
        // whole array in one call.
        if (emoticonInfos != null && !emoticonInfos.isEmpty()) {
            try {
                Conversation[] array = emoticonInfos.toArray(new Conversation[0]);
                if (array != null) {
                    ret = new InsertEmoticonInfosTask(database).execute(array).get();
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public List<Conversation> getEmoticonInfos() {
        try {
            // Reads memberDao().getEmoticonInfoList(). null means failure, interruption or a
            // cleared reference.
            return new GetEmoticonInfosTask(database).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getTotalEmoticonCount() {
        int cnt = 0;

        try {
            // cnt is memberDao().countEmoticonInfos(), 0 on failure, and it is logged before
            // returning.
            cnt = new GetTotalEmoticonCountTask(database).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        LogUtils.logInfo(TAG, "## getTotalCountEmoticonInfo cnt : " + cnt);
        return cnt;
    }

    public long[] insertEmoticonSetList(List<Message2> emoticonSetList) {
        // The entry log is written even for null or empty input, which then returns null without
        // running a task.
        LogUtils.logInfo(TAG, "## insertEmoticonSetList");
        long[] ret = null;
        if (emoticonSetList != null && !emoticonSetList.isEmpty()) {
            try {
                Message2[] array = emoticonSetList.toArray(new Message2[0]);
                if (array != null) {
                    // memberDao().insertEmoticonSets receives all items in one call. ret stays
                    // null on failure.
                    ret = new InsertEmoticonSetsTask(database).execute(array).get();
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public long insertEmoticonSet(Message2 emoticonSet) {
        long ret = 0;
        try {
            // Returns memberDao().insertEmoticonSet's long, or 0 on failure or a cleared
            // reference.
            ret = new InsertEmoticonSetTask(database).execute(emoticonSet).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public List<Message2> getEmoticonSetsByIdx(int emoticonSetId) {
        try {
            // Differs from getEmoticonSets only in the query it runs,
            // memberDao().getEmoticonSetsByInfoIdOrderedByTime. The id argument is the same kind.
            return new GetEmoticonSetsByIdxTask(database).execute(emoticonSetId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Message2> getEmoticonSets(int emoticonSetId) {
        try {
            // Runs memberDao().getEmoticonSetsByInfoId with the given id. null on failure.
            return new GetEmoticonSetsTask(database).execute(emoticonSetId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Message2 getEmoticonSet(String emoticonSetKey) {
        try {
            // Looks up one set by its String key through memberDao().getEmoticonSetById.
            return new GetEmoticonSetTask(database).execute(emoticonSetKey).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int countEmoticonSets() {
        int cnt = 0;
        try {
            // CountEmoticonSetsTask returns memberDao().deleteOldestEmoticonSet(). cnt stays 0 on
            // failure.
            cnt = new CountEmoticonSetsTask(database).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return cnt;
    }

    // the task's result is ignored, this always returns 0
    public int deleteAllEmoticons() {
        try {
            // get() still waits for the task to finish, so memberDao().deleteAllEmoticonSets() has
            // completed, or failed, before this method returns.
            new DeleteAllEmoticonsTask(database).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int countEmoticons() {
        int cnt = 0;
        try {
            // Returns memberDao().countDefaultEmoticonSets(), 0 on failure.
            cnt = new CountEmoticonsTask(database).execute().get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return cnt;
    }

    public List<ChatDetail> getEmoticonsByIdx(int listOrder) {
        try {
            // listOrder is passed to readStateDao().getChatWriteInfosByRoom as its only argument.
            return new GetEmoticonsByIdxTask(database).execute(listOrder).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    public ChatDetail getLatestEmoticonInfo() {
        try {
            // Returns readStateDao().getFirstChatWriteInfo().
            return new GetLatestEmoticonInfoTask(database).execute().get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    public ChatDetail getLatestEmoticon() {
        try {
            // Returns readStateDao().getLatestChatWriteInfo(). The only difference from
            // getLatestEmoticonInfo is the DAO method called.
            return new GetLatestEmoticonTask(database).execute().get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    public List<ChatDetail> getAllEmoticons() {
        try {
            // Returns readStateDao().getPendingChatWriteInfos(). null on failure.
            return new GetAllEmoticonsTask(database).execute().get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    public int updateEmoticon(ChatDetail emoticonInfo) {
        try {
            // UpdateEmoticonTask passes the object to readStateDao().deleteChatWriteInfo and
            // returns its int. -1 on failure.
            return new UpdateEmoticonTask(database).execute(emoticonInfo).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return -1;
    }

    public int deleteEmoticon(int id) {
        try {
            // Runs readStateDao().deleteChatWriteInfoById(id). -1 on failure, and 0 from a cleared
            // reference.
            return new DeleteEmoticonTask(database).execute(id).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return -1;
    }

    public int updateChatIndex(int begin, int end, int state, int newIndex) {
        int count  = 0;
        try {
            // The four ints must stay in the order begin, end, state, newIndex, because
            // UpdateChatIndexTask forwards params[0] to params[3] positionally to
            // chatMessageDao().countRange.
            count = new UpdateChatIndexTask(database)
                    .execute(begin, end, state, newIndex).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return count;
    }

    public long insertEmoticon(ChatDetail emoticonInfo) {
        try {
            // InsertEmoticonInfoTask returns readStateDao().insertChatWriteInfo's long. -1 marks
            // failure, and 0 a cleared reference.
            AsyncTask<ChatDetail, Void, Long> task = new InsertEmoticonInfoTask(database)
                    .execute(emoticonInfo);
            return task.get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return -1;
    }

    /**
     * Public like a few other tasks, but its constructor is package-private, so code outside this
     * package cannot create it.
     */
    public static class UpdateMessageTask extends AsyncTask<UserInfo, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        UpdateMessageTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(UserInfo... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }

            // The object is passed to friendInfoDao().delete, and that call's int becomes the
            // result of updateMessage.
            return databaseRef.get()
                    .friendInfoDao()
                    .delete(params[0]);
        }
    }

    // UserInfo insert all
    public static class InsertMessagesTask extends AsyncTask<UserInfo, Void, long[]> {
        WeakReference<FuturepiaDatabase> databaseRef;

        InsertMessagesTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected long[] doInBackground(UserInfo... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }

            // params is the array built by insertMessages, passed whole so one DAO call covers the
            // batch.
            return databaseRef.get()
                    .friendInfoDao()
                    .insertAll(params);
        }
    }

    // UserInfo insert
    public static class InsertMessageTask extends AsyncTask<UserInfo, Void, Long> {
        WeakReference<FuturepiaDatabase> databaseRef;

        InsertMessageTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Long doInBackground(UserInfo... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                // Written as (long)0 because the result type is Long. A plain 0 is an int literal,
                // and it would not box to Long in a return statement.
                return (long)0;
            }

            return databaseRef.get()
                    .friendInfoDao()
                    .insert(params[0]);
        }
    }

    // UserInfo read(id)
    public static class GetMessageTask extends AsyncTask<Integer, Void, UserInfo> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetMessageTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected UserInfo doInBackground(Integer... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // params[0] is the id passed by getMessage.
            return databaseRef.get()
                    .friendInfoDao()
                    .getById(params[0]);
        }
    }

    public static class GetPendingMessagesTask extends AsyncTask<Void, Void, List<UserInfo>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetPendingMessagesTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<UserInfo> doInBackground(Void... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }

            // Backs getPendingMessages and returns friendInfoDao().getAll().
            return databaseRef.get()
                    .friendInfoDao()
                    .getAll();
        }
    }

    public static class GetSentMessagesTask extends AsyncTask<Void, Void, List<UserInfo>> {
        WeakReference<FuturepiaDatabase> databaseRef;
        GetSentMessagesTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<UserInfo> doInBackground(Void... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getSentMessages and returns friendInfoDao().getAllSorted().
            return databaseRef.get()
                    .friendInfoDao()
                    .getAllSorted();
        }
    }

    public static class GetFailedMessagesTask extends AsyncTask<Void, Void, List<UserInfo>> {
        WeakReference<FuturepiaDatabase> databaseRef;
        GetFailedMessagesTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<UserInfo> doInBackground(Void... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getFailedMessages and returns friendInfoDao().getActive().
            return databaseRef.get()
                    .friendInfoDao()
                    .getActive();
        }
    }

    public static class GetAllMessagesTask extends AsyncTask<Void, Void, List<UserInfo>> {
        WeakReference<FuturepiaDatabase> databaseRef;
        GetAllMessagesTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<UserInfo> doInBackground(Void... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getAllMessages and returns friendInfoDao().getInactive().
            return databaseRef.get()
                    .friendInfoDao()
                    .getInactive();
        }
    }

    public static class GetMaxMessageIdTask extends AsyncTask<Void, Void, Long> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetMaxMessageIdTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Long doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }

            // Returns the Long from friendInfoDao().count(). The cleared-reference branch above
            // gives null rather than 0.
            return databaseRef.get()
                    .friendInfoDao()
                    .count();
        }
    }

    public long getMaxMessageId() {
        try {
            // Returns friendInfoDao().count() through GetMaxMessageIdTask, or -1 on failure or
            // interruption.
            return new GetMaxMessageIdTask(database).execute().get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return -1;
    }

    public UserInfo getMessage(int id) {
        try {
            // Returns friendInfoDao().getById(id), or null for failure, interruption or a cleared
            // reference.
            return new GetMessageTask(database).execute(id).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    public long countMessages(int roomId) {
        try {
            // The int from syncDao().deleteByChatRoom(roomId) is widened to long. 0 covers failure
            // and a cleared reference.
            return new CountMessagesTask(database).execute(roomId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int deleteAllChatBeforeMsgIndex(int chatRoomId, int index) {
        int ret = 0;
        try {
            // Room id and index are passed in that order to DeleteAllChatBeforeTask, which
            // forwards them to chatMessageDao().countBetween. The result is logged whether or not
            // the call succeeded.
            ret = new DeleteAllChatBeforeTask(database)
                    .execute(chatRoomId, index).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        LogUtils.logInfo(TAG, "## deleteAllChatBeforeMsgIndex ret : " + ret);
        return ret;
    }

    public int deleteChatItem(int chatRoomId) {
        int ret = 0;
        try {
            // Runs messageDao().deleteById(chatRoomId). ret stays 0 on failure.
            ret = new DeleteChatItemTask(database).execute(chatRoomId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public ChatRoomSettings getChatItem(long timestamp) {
        try {
            // The long key goes to messageDao().findByTimestamp. null on failure or a cleared
            // reference.
            return new GetChatItemTask(database).execute(timestamp).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    public ChatRoomSettings getChatItemByIds(int chatRoomId, int msgId) {
        try {
            // Room id, then message id, forwarded to messageDao().findByIds.
            return new GetChatItemByIdsTask(database).execute(chatRoomId, msgId).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    public List<ChatRoomSettings> getChatItemList(int chatRoomId, int msgId) {
        try {
            // Same argument order as getChatItemByIds, but the query is messageDao().findAllByIds,
            // which returns a list.
            return new GetChatItemListTask(database).execute(chatRoomId, msgId).get();
        } catch (ExecutionException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        } catch (InterruptedException e) {
            LogUtils.logDebug(TAG, e.getMessage());
        }
        return null;
    }

    public int updateChatItem(ChatRoomSettings chatItem) {
        int ret = 0;
        try {
            // Returns messageDao().update's int, or 0 on failure.
            ret = new UpdateChatItemTask(database).execute(chatItem).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public long insertChatItem(ChatRoomSettings chatItem) {
        long ret = 0;
        try {
            // Returns messageDao().insert's long, or 0 on failure.
            ret = new InsertChatItemTask(database).execute(chatItem).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static class DeleteContactTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        DeleteContactTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }

            // Backs deleteContact: chatFileDao().deleteById with the room id from params[0].
            return databaseRef.get()
                    .chatFileDao()
                    .deleteById(params[0]);
        }
    }

    private static class UpdateContactTask extends AsyncTask<RoomInfo, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        UpdateContactTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(RoomInfo... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }

            // Backs updateContact: chatFileDao().update's int, which the wrapper widens to long.
            return databaseRef.get()
                    .chatFileDao()
                    .update(params[0]);
        }
    }

    private static class InsertContactTask extends AsyncTask<RoomInfo, Void, Long> {
        WeakReference<FuturepiaDatabase> databaseRef;
        InsertContactTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Long doInBackground(RoomInfo... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return (long) 0;
            }

            // Backs insertContact: chatFileDao().insert's long.
            return databaseRef.get()
                    .chatFileDao()
                    .insert(params[0]);
        }
    }

    private static class GetContactListTask extends AsyncTask<Void, Void, List<RoomInfo>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetContactListTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<RoomInfo> doInBackground(Void... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getContactList through chatFileDao().getAll(), which takes no parameters.
            return databaseRef.get()
                    .chatFileDao()
                    .getAll();
        }
    }

    private static class GetContactsTask extends AsyncTask<String, Void, List<RoomInfo>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetContactsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<RoomInfo> doInBackground(String... roomName) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // roomName[0] is the name string from getContacts.
            return databaseRef.get()
                    .chatFileDao()
                    .findByName(roomName[0]);
        }
    }

    private static class GetContactTask extends AsyncTask<Integer, Void, RoomInfo> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetContactTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected RoomInfo doInBackground(Integer... id) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // id[0] is the room id from getContact.
            return databaseRef.get()
                    .chatFileDao()
                    .findById(id[0]);
        }
    }

    private static class GetChatRoomIdsTask extends AsyncTask<Void, Void, List<Integer>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetChatRoomIdsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<Integer> doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getChatRoomIds. Its null return on a cleared reference overwrites the
            // wrapper's empty default list.
            return databaseRef.get()
                    .chatFileDao()
                    .getIds();
        }
    }

    private static class GetUnreadRoomIdsTask extends AsyncTask<Void, Void, List<Integer>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetUnreadRoomIdsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<Integer> doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getUnreadRoomIds through chatFileDao().getHiddenIds().
            return databaseRef.get()
                    .chatFileDao()
                    .getHiddenIds();
        }
    }

    private static class GetRoomIdsAllTask extends AsyncTask<Void, Void, List<Integer>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetRoomIdsAllTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<Integer> doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getRoomIdsAll through chatFileDao().getPinnedIds().
            return databaseRef.get()
                    .chatFileDao()
                    .getPinnedIds();
        }
    }

    public static class GetRoomIdsTask extends AsyncTask<Void, Void, List<Integer>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetRoomIdsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<Integer> doInBackground(Void... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }

            // Backs getRoomIds. The ids come from friendInfoDao(), not chatFileDao() like the
            // three id tasks above.
            return databaseRef.get()
                    .friendInfoDao()
                    .getIds();
        }
    }

    public static class ClearDatabaseTask extends AsyncTask<Void, Void, Void> {
        WeakReference<FuturepiaDatabase> databaseRef;

        ClearDatabaseTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }

            // clearAllTables deletes the rows of every entity table registered with the database
            // but keeps the schema. The task then returns null, the only value a Void result can
            // take.
            databaseRef.get().clearAllTables();
            return null;
        }
    }

    public static class DeleteChatItemTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        DeleteChatItemTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Integer... chatRoomId) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // chatRoomId[0] is forwarded to messageDao().deleteById.
            return databaseRef.get()
                    .messageDao()
                    .deleteById(chatRoomId[0]);
        }
    }

    public static class DeleteChatWriteInfoTask extends AsyncTask<Long, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        DeleteChatWriteInfoTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Long... timestamp) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Keyed by the Long from deleteChatWriteInfo, forwarded to
            // messageDao().deleteByTimestamp.
            return databaseRef.get()
                    .messageDao()
                    .deleteByTimestamp(timestamp[0]);
        }
    }

    private static class UpdateChatItemTask extends AsyncTask<ChatRoomSettings, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        UpdateChatItemTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(ChatRoomSettings... chatItems) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Backs updateChatItem with messageDao().update.
            return databaseRef.get()
                    .messageDao()
                    .update(chatItems[0]);
        }
    }

    private static class InsertChatItemTask extends AsyncTask<ChatRoomSettings, Void, Long> {
        WeakReference<FuturepiaDatabase> databaseRef;

        InsertChatItemTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Long doInBackground(ChatRoomSettings... chatItems) {
            if (databaseRef == null || databaseRef.get() == null) {
                return (long)0;
            }
            // Backs insertChatItem; the (long)0 fallback above keeps the Long result type.
            return databaseRef.get()
                    .messageDao()
                    .insert(chatItems[0]);
        }
    }

    private static class GetChatItemTask extends AsyncTask<Long, Void, ChatRoomSettings> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetChatItemTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected ChatRoomSettings doInBackground(Long... timestamp) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getChatItem: timestamp[0] goes to messageDao().findByTimestamp.
            return databaseRef.get()
                    .messageDao()
                    .findByTimestamp(timestamp[0]);
        }
    }

    private static class GetChatItemByIdsTask extends AsyncTask<Integer, Void, ChatRoomSettings> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetChatItemByIdsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected ChatRoomSettings doInBackground(Integer... ids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // ids[0] is the room id and ids[1] the message id, in the order getChatItemByIds
            // passed them.
            return databaseRef.get()
                    .messageDao()
                    .findByIds(ids[0], ids[1]);
        }
    }

    private static class GetChatItemListTask extends AsyncTask<Integer, Void, List<ChatRoomSettings>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetChatItemListTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<ChatRoomSettings> doInBackground(Integer... ids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Same two ids as GetChatItemByIdsTask, passed to the list query findAllByIds.
            return databaseRef.get()
                    .messageDao()
                    .findAllByIds(ids[0], ids[1]);
        }
    }

    private static class GetReactionsTask extends AsyncTask<Integer, Void, List<MessageRecord>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetReactionsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<MessageRecord> doInBackground(Integer... event) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // event[0] is the room id from getReactions.
            return databaseRef.get()
                    .profileDao()
                    .findByRoom(event[0]);
        }
    }

    private static class CountContactsTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        CountContactsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Integer... pictureId) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Backs countContacts: the id in pictureId[0] goes to profileDao().deleteByRoom.
            return databaseRef.get()
                    .profileDao()
                    .deleteByRoom(pictureId[0]);
        }
    }

    private static class InsertReactionsTask extends AsyncTask<MessageRecord, Void, long[]> {
        WeakReference<FuturepiaDatabase> databaseRef;

        InsertReactionsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected long[] doInBackground(MessageRecord... event) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // The whole varargs array goes to profileDao().insertAll, which returns one long per
            // element.
            return databaseRef.get()
                    .profileDao()
                    .insertAll(event);
        }
    }

    private static class DeleteChatRangeTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        DeleteChatRangeTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Integer... indices) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // indices[0] is the room id and indices[1] the index from deleteChatRange, forwarded
            // to profileDao().countUnread.
            return databaseRef.get()
                    .profileDao()
                    .countUnread(indices[0], indices[1]);
        }
    }

    private static class GetEmoticonListTask extends AsyncTask<Void, Void, List<ChatDetail>> {
        WeakReference<FuturepiaDatabase> databaseRef;
        GetEmoticonListTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<ChatDetail> doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getEmoticons with readStateDao().getAllChatWriteInfos().
            return databaseRef.get()
                    .readStateDao()
                    .getAllChatWriteInfos();
        }
    }

    private static class GetChatRoomsTask extends AsyncTask<Void, Void, List<TimedValue>> {
        WeakReference<FuturepiaDatabase> databaseRef;
        GetChatRoomsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected List<TimedValue> doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getChatRooms with relationDao().getAll().
            return databaseRef.get()
                    .relationDao()
                    .getAll();
        }
    }

    public static class InsertChatTask extends AsyncTask<TimedValue, Void, Long> {
        WeakReference<FuturepiaDatabase> databaseRef;
        InsertChatTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Long doInBackground(TimedValue... chat) {
            if (databaseRef == null || databaseRef.get() == null) {
                return (long) 0;
            }
            // Backs insertChat; only chat[0] is used.
            return databaseRef.get()
                    .relationDao()
                    .insert(chat[0]);
        }
    }

    public static class UpdateChatTask extends AsyncTask<TimedValue, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        UpdateChatTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Integer doInBackground(TimedValue... chat) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs updateChat. This task's cleared-reference branch returns null rather than 0.
            return databaseRef.get()
                    .relationDao()
                    .update(chat[0]);
        }
    }

    public static class DeleteChatTask extends AsyncTask<TimedValue, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        DeleteChatTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Integer doInBackground(TimedValue... chat) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Backs deleteChat with relationDao().delete.
            return databaseRef.get()
                    .relationDao()
                    .delete(chat[0]);
        }
    }

    public static class GetChatRoomCountTask extends AsyncTask<Void, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        GetChatRoomCountTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Backs getChatRoomCount: the int comes from relationDao().clearAll().
            return databaseRef.get()
                    .relationDao()
                    .clearAll();
        }
    }

    private static class InsertChatRangeTask extends AsyncTask<FeedUploadInfo, Void, Void> {
        WeakReference<FuturepiaDatabase> databaseRef;

        InsertChatRangeTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Void doInBackground(FeedUploadInfo... feedUploadInfo) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }

            // The insert runs without returning anything to the caller, and the task then ends
            // with null. This matches insertChatRange, which never calls get().
            databaseRef.get()
                    .noticeDao()
                    .insertFeedUploadInfo(feedUploadInfo[0]);
            return null;
        }
    }

    private static class GetChatMessageRangeTask extends AsyncTask<Integer, Void, List<FeedUploadInfo>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetChatMessageRangeTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<FeedUploadInfo> doInBackground(Integer... chatRoomId) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Receives room id and fromIndex as the two varargs elements and forwards them to
            // noticeDao().getFeedUploadInfos in that order.
            return databaseRef.get()
                    .noticeDao()
                    .getFeedUploadInfos(chatRoomId[0], chatRoomId[1]);
        }
    }

    private static class InsertReadInfoTask extends AsyncTask<ChatLastRead, Void, Long> {
        WeakReference<FuturepiaDatabase> databaseRef;
        InsertReadInfoTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Long doInBackground(ChatLastRead... readInfo) {
            if (databaseRef == null || databaseRef.get() == null) {
                return (long) 0;
            }
            // Backs insertReadInfo with syncDao().insert.
            return databaseRef.get()
                    .syncDao()
                    .insert(readInfo[0]);
        }
    }

    private static class GetReadInfoTask extends AsyncTask<Integer, Void, ChatLastRead> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetReadInfoTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected ChatLastRead doInBackground(Integer... id) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getReadInfo with syncDao().findByChatRoom.
            return databaseRef.get()
                    .syncDao()
                    .findByChatRoom(id[0]);
        }
    }

    private static class MarkAllNewTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        MarkAllNewTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Integer... chatIndex) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Backs updateNewAll: chatIndex[0] goes to chatMessageDao().countFrom.
            return databaseRef.get()
                    .chatMessageDao()
                    .countFrom(chatIndex[0]);
        }
    }

    private static class InsertChatInfosTask extends AsyncTask<ChatMessage[], Void, long[]> {
        WeakReference<FuturepiaDatabase> databaseRef;

        InsertChatInfosTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected long[] doInBackground(ChatMessage[]... chatInfos) {
            long[] ret = null;
            try {
                // The cleared-reference check sits inside the try, so it returns null while any
                // exception from insertMessages becomes {-1}.
                if (databaseRef == null || databaseRef.get() == null) {
                    return null;
                }
                // chatInfos[0] is the whole batch, because the wrapper passed one ChatMessage[] as
                // a single varargs element.
                ret = databaseRef.get().chatMessageDao().insertMessages(chatInfos[0]);
            } catch (Exception e) {
                // Any exception from the insert becomes {-1}, so constraint errors and similar
                // failures do not reach get() as an ExecutionException.
                ret = new long[]{-1};
            }
            return ret;
        }
    }

    private static class GetChatInfoListFromIdxTask extends AsyncTask<Integer, Void, List<ChatMessage>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetChatInfoListFromIdxTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<ChatMessage> doInBackground(Integer... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getChatInfoListFromIdx: room id and offset go to listPage.
            return databaseRef.get()
                    .chatMessageDao()
                    .listPage(params[0], params[1]);
        }
    }

    private static class UpdateChatInfoTask extends AsyncTask<ChatMessage, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        UpdateChatInfoTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Integer doInBackground(ChatMessage... chatInfos) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Backs updateChatInfo with chatMessageDao().update.
            return databaseRef.get()
                    .chatMessageDao()
                    .update(chatInfos[0]);
        }
    }

    private static class UpdateChatIndexTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        UpdateChatIndexTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Integer doInBackground(Integer... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // params[0] to params[3] are begin, end, state and newIndex from updateChatIndex,
            // forwarded unchanged to countRange.
            return databaseRef.get()
                    .chatMessageDao()
                    .countRange(params[0], params[1], params[2], params[3]);
        }
    }

    private static class UpdateChatInfosTask extends AsyncTask<ChatMessage, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        UpdateChatInfosTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(ChatMessage... chatInfos) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Here Params is ChatMessage, so chatInfos is already the flat batch, and the whole
            // array goes to deleteMessages. InsertChatInfosTask instead reads its batch from
            // chatInfos[0].
            return databaseRef.get()
                    .chatMessageDao()
                    .deleteMessages(chatInfos);
        }
    }

    private static class DeleteAllChatBeforeTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        DeleteAllChatBeforeTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Integer doInBackground(Integer... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // params[0] is the room id and params[1] the index from deleteAllChatBeforeMsgIndex,
            // forwarded to countBetween.
            return databaseRef.get()
                    .chatMessageDao()
                    .countBetween(params[0], params[1]);
        }
    }

    private static class InsertWriteInfoTask extends AsyncTask<ChatLastInput, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        InsertWriteInfoTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Integer doInBackground(ChatLastInput... info) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Only the room index of the given object is used, passed to
            // contactDao().deleteByChatRoom. A null argument throws here, and insertWriteInfo then
            // returns 0.
            return databaseRef.get()
                    .contactDao().
                    deleteByChatRoom(info[0].getRoomIdx());
        }
    }

    private static class GetWriteInfoTask extends AsyncTask<Integer, Void, ChatLastInput> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetWriteInfoTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected ChatLastInput doInBackground(Integer... params) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getWriteInfo: params[0] is the room id.
            return databaseRef.get()
                    .contactDao()
                    .findByChatRoom(params[0]);
        }
    }

    private static class UpsertWriteInfoTask extends AsyncTask<ChatLastInput, Void, Long> {
        WeakReference<FuturepiaDatabase> databaseRef;

        UpsertWriteInfoTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Long doInBackground(ChatLastInput... chatLastInputs) {
            if (databaseRef == null || databaseRef.get() == null) {
                return (long) 0;
            }
            // Backs upsertWriteInfo with contactDao().insert.
            return databaseRef.get()
                    .contactDao()
                    .insert(chatLastInputs[0]);
        }
    }

    public static class InsertReadInfosTask extends AsyncTask<AccountKey, Void, Void> {
        WeakReference<FuturepiaDatabase> databaseRef;

        InsertReadInfosTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Void doInBackground(AccountKey... reads) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // All read entries go to chatRoomDao().insertAll in one call. Nothing is returned,
            // since insertReadInfos does not wait for the task.
            databaseRef.get()
                    .chatRoomDao()
                    .insertAll(reads);
            return null;
        }
    }

    public void insertReadInfos(List<AccountKey> reads) {
        // Null or empty input does nothing. Otherwise the batch is queued and the method returns
        // before it is written, with the serial executor placing it ahead of later blocking calls.
        if (reads != null && !reads.isEmpty()) {
            AsyncTask<AccountKey, Void, Void> task = new InsertReadInfosTask(database);
            AccountKey[] array = reads.toArray(new AccountKey[0]);
            if (array != null) {
                task.execute(array);
            }
        }
    }

    public int deleteChatRoom(int chatRoomId) {
        int ret = 0;
        try {
            // Runs chatHiddenDao().deleteByRoom(chatRoomId). ret stays 0 on failure.
            ret = new DeleteChatRoomTask(database).execute(chatRoomId).get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static class DeleteChatRoomTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        DeleteChatRoomTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Integer... roomIds) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // roomIds[0] is the id from deleteChatRoom.
            return databaseRef.get()
                    .chatHiddenDao()
                    .deleteByRoom(roomIds[0]);
        }
    }

    private static class CountChatInfoTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        CountChatInfoTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Integer... roomIds) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Backs countChatInfo. The value is getMaxHiddenIdx for the room, not a row count.
            return databaseRef.get()
                    .chatHiddenDao()
                    .getMaxHiddenIdx(roomIds[0]);
        }
    }

    private static class DeleteChatRoomByIdTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        DeleteChatRoomByIdTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Integer... roomIds) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Backs deleteChatRoomById with chatMessageDao().countByRoom, the same call
            // GetChatCountTask makes.
            return databaseRef.get()
                    .chatMessageDao()
                    .countByRoom(roomIds[0]);
        }
    }

    private static class InsertEmoticonsTask extends AsyncTask<MessageStats, Void, long[]> {
        WeakReference<FuturepiaDatabase> databaseRef;

        InsertEmoticonsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected long[] doInBackground(MessageStats... emoticons) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs insertEmoticons: the whole array goes to chatHiddenDao().insertAll.
            return databaseRef.get()
                    .chatHiddenDao()
                    .insertAll(emoticons);
        }
    }

    private static class GetEmoticonsByRoomTask extends AsyncTask<Integer, Void, List<MessageStats>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetEmoticonsByRoomTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<MessageStats> doInBackground(Integer... roomIds) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getEmoticonsByRoom with chatHiddenDao().getByRoom.
            return databaseRef.get()
                    .chatHiddenDao()
                    .getByRoom(roomIds[0]);
        }
    }

    private static class GetEmoticonInfosTask extends AsyncTask<Void, Void, List<Conversation>> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetEmoticonInfosTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected List<Conversation> doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getEmoticonInfos with memberDao().getEmoticonInfoList().
            return databaseRef.get()
                    .memberDao()
                    .getEmoticonInfoList();
        }
    }

    private static class GetTotalEmoticonCountTask extends AsyncTask<Void, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;

        GetTotalEmoticonCountTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Backs getTotalEmoticonCount with memberDao().countEmoticonInfos().
            return databaseRef.get()
                    .memberDao()
                    .countEmoticonInfos();
        }
    }

    private static class InsertEmoticonInfosTask extends AsyncTask<Conversation, Void, long[]> {
        WeakReference<FuturepiaDatabase> databaseRef;
        InsertEmoticonInfosTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected long[] doInBackground(Conversation... infos) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs insertEmoticonInfos: all items go to memberDao().insertEmoticonInfos at once.
            return databaseRef.get()
                    .memberDao()
                    .insertEmoticonInfos(infos);
        }
    }

    private static class GetEmoticonSetsTask extends AsyncTask<Integer, Void, List<Message2>> {
        WeakReference<FuturepiaDatabase> databaseRef;
        GetEmoticonSetsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected List<Message2> doInBackground(Integer... emoticonSetKey) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getEmoticonSets. Although the parameter is named emoticonSetKey, it is an
            // Integer id.
            return databaseRef.get()
                    .memberDao()
                    .getEmoticonSetsByInfoId(emoticonSetKey[0]);
        }
    }

    private static class GetEmoticonSetsByIdxTask extends AsyncTask<Integer, Void, List<Message2>> {
        WeakReference<FuturepiaDatabase> databaseRef;
        GetEmoticonSetsByIdxTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected List<Message2> doInBackground(Integer... infoIdx) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getEmoticonSetsByIdx with the time-ordered memberDao query.
            return databaseRef.get()
                    .memberDao()
                    .getEmoticonSetsByInfoIdOrderedByTime(infoIdx[0]);
        }
    }

    private static class CountEmoticonSetsTask extends AsyncTask<Void, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        CountEmoticonSetsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Integer doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Backs countEmoticonSets: the int comes from memberDao().deleteOldestEmoticonSet().
            return databaseRef.get()
                    .memberDao()
                    .deleteOldestEmoticonSet();
        }
    }

    private static class InsertEmoticonSetsTask extends AsyncTask<Message2, Void, long[]> {
        WeakReference<FuturepiaDatabase> databaseRef;
        InsertEmoticonSetsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected long[] doInBackground(Message2... emoticonSets) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs insertEmoticonSetList with one memberDao().insertEmoticonSets call for the
            // whole array.
            return databaseRef.get()
                    .memberDao()
                    .insertEmoticonSets(emoticonSets);
        }
    }

    private static class InsertEmoticonSetTask extends AsyncTask<Message2, Void, Long> {
        WeakReference<FuturepiaDatabase> databaseRef;

        InsertEmoticonSetTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }

        @Override
        protected Long doInBackground(Message2... emoticonSet) {
            if (databaseRef == null || databaseRef.get() == null) {
                return (long) 0;
            }
            // Backs insertEmoticonSet; only emoticonSet[0] is used.
            return databaseRef.get()
                    .memberDao()
                    .insertEmoticonSet(emoticonSet[0]);
        }
    }

    private static class CountEmoticonsTask extends AsyncTask<Void, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        CountEmoticonsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Integer doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Backs countEmoticons with memberDao().countDefaultEmoticonSets().
            return databaseRef.get()
                    .memberDao()
                    .countDefaultEmoticonSets();
        }
    }

    private static class DeleteAllEmoticonsTask extends AsyncTask<Void, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        DeleteAllEmoticonsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Integer doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Backs deleteAllEmoticons. This count is computed, but the wrapper discards it.
            return databaseRef.get()
                    .memberDao()
                    .deleteAllEmoticonSets();
        }
    }

    private static class GetEmoticonSetTask extends AsyncTask<String, Void, Message2> {
        WeakReference<FuturepiaDatabase> databaseRef;
        GetEmoticonSetTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Message2 doInBackground(String... emoticonSetKey) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getEmoticonSet: the String key goes to memberDao().getEmoticonSetById.
            return databaseRef.get()
                    .memberDao()
                    .getEmoticonSetById(emoticonSetKey[0]);
        }
    }

    private static class GetEmoticonsByIdxTask extends AsyncTask<Integer, Void, List<ChatDetail>> {
        WeakReference<FuturepiaDatabase> databaseRef;
        GetEmoticonsByIdxTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected List<ChatDetail> doInBackground(Integer... chatRoomIdx) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getEmoticonsByIdx: the listOrder value arrives as chatRoomIdx[0].
            return databaseRef.get()
                    .readStateDao()
                    .getChatWriteInfosByRoom(chatRoomIdx[0]);
        }
    }

    private static class GetAllEmoticonsTask extends AsyncTask<Void, Void, List<ChatDetail>> {
        WeakReference<FuturepiaDatabase> databaseRef;
        GetAllEmoticonsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected List<ChatDetail> doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getAllEmoticons with readStateDao().getPendingChatWriteInfos().
            return databaseRef.get()
                    .readStateDao()
                    .getPendingChatWriteInfos();
        }
    }

    private static class GetLatestEmoticonInfoTask extends AsyncTask<Void, Void, ChatDetail> {
        WeakReference<FuturepiaDatabase> databaseRef;
        GetLatestEmoticonInfoTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected ChatDetail doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getLatestEmoticonInfo with readStateDao().getFirstChatWriteInfo().
            return databaseRef.get()
                    .readStateDao()
                    .getFirstChatWriteInfo();
        }
    }

    private static class GetLatestEmoticonTask extends AsyncTask<Void, Void, ChatDetail> {
        WeakReference<FuturepiaDatabase> databaseRef;
        GetLatestEmoticonTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected ChatDetail doInBackground(Void... voids) {
            if (databaseRef == null || databaseRef.get() == null) {
                return null;
            }
            // Backs getLatestEmoticon with readStateDao().getLatestChatWriteInfo().
            return databaseRef.get()
                    .readStateDao()
                    .getLatestChatWriteInfo();
        }
    }

    public static class DeleteEmoticonTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        DeleteEmoticonTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Integer doInBackground(Integer... id) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Backs deleteEmoticon with readStateDao().deleteChatWriteInfoById.
            return databaseRef.get()
                    .readStateDao()
                    .deleteChatWriteInfoById(id[0]);
        }
    }

    public static class RemoveEmoticonTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        RemoveEmoticonTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Integer doInBackground(Integer... id) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Backs removeEmoticon: the id goes to readStateDao().updateSendStatus.
            return databaseRef.get()
                    .readStateDao()
                    .updateSendStatus(id[0]);
        }
    }

    public static class UpdateEmoticonTask extends AsyncTask<ChatDetail, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        UpdateEmoticonTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Integer doInBackground(ChatDetail... info) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Backs updateEmoticon: the object goes to readStateDao().deleteChatWriteInfo.
            return databaseRef.get()
                    .readStateDao()
                    .deleteChatWriteInfo(info[0]);
        }
    }

    public static class InsertEmoticonInfoTask extends AsyncTask<ChatDetail, Void, Long> {
        WeakReference<FuturepiaDatabase> databaseRef;
        InsertEmoticonInfoTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Long doInBackground(ChatDetail... emoticonInfo) {
            if (databaseRef == null || databaseRef.get() == null) {
                return (long)0;
            }
            // Backs insertEmoticon with readStateDao().insertChatWriteInfo.
            return databaseRef.get()
                    .readStateDao()
                    .insertChatWriteInfo(emoticonInfo[0]);
        }
    }

    public static class CountReadsTask extends AsyncTask<Integer, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        CountReadsTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Integer doInBackground(Integer... id) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // Backs countReads: the room id goes to readStateDao().countChatWriteInfosByRoom.
            return databaseRef.get()
                    .readStateDao()
                    .countChatWriteInfosByRoom(id[0]);
        }
    }

    public static class UpdateReadTask extends AsyncTask<String, Void, Integer> {
        WeakReference<FuturepiaDatabase> databaseRef;
        UpdateReadTask(FuturepiaDatabase database) {
            databaseRef = new WeakReference<>(database);
        }
        @Override
        protected Integer doInBackground(String... info) {
            if (databaseRef == null || databaseRef.get() == null) {
                return 0;
            }
            // info[0] is the room id as text and is converted with Integer.valueOf; "7" becomes 7,
            // while a non-numeric string throws, and updateRead then returns -1. info[1] and
            // info[2] are passed through as Strings.
            return databaseRef.get()
                    .readStateDao()
                    .updateChatWriteInfoFields(Integer.valueOf(info[0]), info[1], info[2]);
        }
    }

}
