/*
 * Declares one bulk write that stores an array of AccountKey records.
 */
package norraren.app.futurepia.messenger.database;

import norraren.app.futurepia.messenger.model2.AccountKey;

public interface ContactDao {
    void insertAll(AccountKey[] contact);
}
