/*
 * Declares RoomInfo storage operations: id lists (all, pinned and hidden), lookups by id or title,
 * and insert, update and delete.
 */
package norraren.app.futurepia.messenger.database;

import java.util.List;

import norraren.app.futurepia.messenger.dto2.RoomInfo;

public interface ChatRoomDao {

    List<Integer> getIds();

    List<Integer> getPinnedIds();

    List<Integer> getHiddenIds();

    List<RoomInfo> getAll();

    RoomInfo findById(int idx);

    List<RoomInfo> findByName(String title);

    long insert(RoomInfo ent);

    int update(RoomInfo ent);

    int deleteById(int idx);

}
