/*
 * Abstract RoomDatabase that declares thirteen abstract DAO accessors, which a concrete subclass
 * must supply. Among them, friendInfoDao returns RecordDao, which FriendInfoDaoImpl implements,
 * and chatHiddenDao returns ChatHiddenDao, which ChatHiddenDaoImpl implements.
 */
package norraren.app.futurepia.messenger.database;

import androidx.room.RoomDatabase;

public abstract class FuturepiaDatabase extends RoomDatabase {
	public abstract FeedUploadDao noticeDao();
	public abstract ChatHiddenDao chatHiddenDao();
	public abstract RecordDao friendInfoDao();
	public abstract ChatRoomDao2 messageDao();
	public abstract ChatMessageDao profileDao();
	public abstract ContactDao chatRoomDao();
	public abstract RelationDao relationDao();
	public abstract ChatRoomDao chatFileDao();
	public abstract ChatLastInputDao contactDao();
	public abstract ChatLastReadDao syncDao();
	public abstract ChatWriteDao readStateDao();
	public abstract EmoticonDao memberDao();
	public abstract MessageDao chatMessageDao();
}
