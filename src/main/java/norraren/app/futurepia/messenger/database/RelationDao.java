/*
 * Declares insert, delete, update, list, count and clear-all operations on TimedValue records.
 */
package norraren.app.futurepia.messenger.database;

import norraren.app.futurepia.messenger.model2.TimedValue;

import java.util.List;

public interface RelationDao {
    long insert(TimedValue relation);

    int delete(TimedValue relation);

    int update(TimedValue relation);

    List<TimedValue> getAll();

    int count();

    int clearAll();
}
