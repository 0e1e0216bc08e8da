/*
 * Declares reading by room, maximum hiddenIdx by room, deletion by room, and a bulk insert that
 * returns a long array.
 */
package norraren.app.futurepia.messenger.database;

import norraren.app.futurepia.messenger.chat.MessageStats;

import java.util.List;

public interface ChatHiddenDao {
	List<MessageStats> getByRoom(int roomId);

	int getMaxHiddenIdx(final int roomId);

	long[] insertAll(MessageStats[] messageStats);


	int deleteByRoom(final int roomId);
}
