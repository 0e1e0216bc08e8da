/*
 * Writes AccountKey records into the contact_info table through Room, binding getKey to id,
 * getLabel to name and getCompactKey to tel. The constructor builds the insertion adapter once,
 * and insertAll runs it over a whole array inside a single transaction.
 */
package norraren.app.futurepia.messenger.database;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import norraren.app.futurepia.messenger.model2.AccountKey;

public final class ContactDaoImpl implements ContactDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AccountKey> __insertionAdapterOfContact;

  public ContactDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContact = new EntityInsertionAdapter<AccountKey>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that conflicts on a unique constraint, such as the same id, is
        // replaced by the new values instead of failing the insert.
        return "INSERT OR REPLACE INTO `contact_info` (`id`,`name`,`tel`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountKey value) {
        // Each of the three strings may be null and is then bound as SQL NULL, since the
        // framework's bindString rejects null.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getLabel() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLabel());
        }
        if (value.getCompactKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCompactKey());
        }
      }
    };
    // The deletion adapter is created but never kept or used.
    new EntityDeletionOrUpdateAdapter<AccountKey>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `contact_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountKey value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }
    };
  }

  @Override
  public void insertAll(final AccountKey[] contact) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContact.insert(contact);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
