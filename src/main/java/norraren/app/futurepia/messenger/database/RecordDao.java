/*
 * Declares data-access operations on UserInfo records: full, sorted, active and inactive listings,
 * lookup by id, single and bulk inserts, deletes, id listing and a row count.
 */
package norraren.app.futurepia.messenger.database;

import java.util.List;

import norraren.app.futurepia.messenger.dto2.UserInfo;

public interface RecordDao {

    public List<UserInfo> getAll();

    public UserInfo getById(int id);

    public long insert(UserInfo record);

    public long[] insertAll(UserInfo[] persons);

    public int delete(UserInfo todo);

    List<UserInfo> getAllSorted();

    public List<UserInfo> getActive();

    public List<UserInfo> getInactive();

    public List<Integer> getIds();

    public long count();

    public int deleteById(int id);
}
