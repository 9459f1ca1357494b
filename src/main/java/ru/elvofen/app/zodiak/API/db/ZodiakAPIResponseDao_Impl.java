/*
 * Stores and reads rows of the SQLite table `zodiak` through Room. Each row holds 52 text columns:
 * four date strings, then four values for each of twelve signs under the suffixes Yesterday,
 * Today, Tomorrow and Tomorrow02. Each column maps one to one onto a public String field of
 * ZodiakAPIResponse. Writes go through two statement holders built once in the constructor, an
 * INSERT OR REPLACE adapter and a shared DELETE, and each write runs in its own transaction on the
 * RoomDatabase in __db. Reads take a pooled RoomSQLiteQuery per call, open a cursor, look up
 * columns by name and copy every column into a new ZodiakAPIResponse, then close the cursor and
 * release the query in a finally block.
 */
package ru.elvofen.app.zodiak.API.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import ru.elvofen.app.zodiak.API.ZodiakAPIResponse;

/**
 * Implements ZodiakAPIResponseDao on top of one RoomDatabase. It holds no row data of its own,
 * only the database handle and two reusable statement holders, so every call reads or writes the
 * table directly. Adding a column means touching five places: the INSERT column list, bind, the
 * name lookups, the field copies in selectAll, and the field copies in each getRow method.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ZodiakAPIResponseDao_Impl implements ZodiakAPIResponseDao {
  // The database behind every method. Writes open and close transactions on it, and reads run
  // their cursors through it. Both statement holders are bound to this same instance in the
  // constructor, so all work here goes to one database.
  private final RoomDatabase __db;

  // Built once and reused by every insertAll call. It owns the INSERT text and the binding of one
  // ZodiakAPIResponse onto its 52 placeholders, and it runs that insert once for each element of
  // the array it is given.
  private final EntityInsertionAdapter<ZodiakAPIResponse> __insertionAdapterOfZodiakAPIResponse;

  // Holds the DELETE statement so repeated deleteAll calls reuse it instead of preparing the SQL
  // each time. Every acquire on it must be matched by a release, which deleteAll does in its
  // finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only wires the two anonymous statement holders to the database. Each subclass supplies SQL
  // through createQuery and, for the insert, a bind step; the holders call these when a statement
  // is needed.
  public ZodiakAPIResponseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list and the placeholder list in createQuery must have the same length and order,
    // because bind fills placeholders by position. A column added in one place but not the other
    // would shift every later value into the wrong column or leave a placeholder unbound.
    this.__insertionAdapterOfZodiakAPIResponse = new EntityInsertionAdapter<ZodiakAPIResponse>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a new row that clashes with a stored row on a unique constraint of the
        // table deletes the stored row and keeps the new one, instead of throwing. There are 52
        // column names and 52 question marks, one per field of ZodiakAPIResponse.
        return "INSERT OR REPLACE INTO `zodiak` (`dateYesterday`,`dateToday`,`dateTomorrow`,`dateTomorrow02`,`ariesYesterday`,`ariesToday`,`ariesTomorrow`,`ariesTomorrow02`,`taurusYesterday`,`taurusToday`,`taurusTomorrow`,`taurusTomorrow02`,`geminiYesterday`,`geminiToday`,`geminiTomorrow`,`geminiTomorrow02`,`cancerYesterday`,`cancerToday`,`cancerTomorrow`,`cancerTomorrow02`,`leoYesterday`,`leoToday`,`leoTomorrow`,`leoTomorrow02`,`virgoYesterday`,`virgoToday`,`virgoTomorrow`,`virgoTomorrow02`,`libraYesterday`,`libraToday`,`libraTomorrow`,`libraTomorrow02`,`scorpioYesterday`,`scorpioToday`,`scorpioTomorrow`,`scorpioTomorrow02`,`sagittariusYesterday`,`sagittariusToday`,`sagittariusTomorrow`,`sagittariusTomorrow02`,`capricornYesterday`,`capricornToday`,`capricornTomorrow`,`capricornTomorrow02`,`aquariusYesterday`,`aquariusToday`,`aquariusTomorrow`,`aquariusTomorrow02`,`piscesYesterday`,`piscesToday`,`piscesTomorrow`,`piscesTomorrow02`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 52 in column-list order: the four dates take slots 1 to 4, and
      // each sign then takes four consecutive slots in the order Yesterday, Today, Tomorrow,
      // Tomorrow02. The slot is 4 + 4 × sign index + day offset + 1. So taurus (index 1) Today
      // (offset 1) is 4 + 4 + 1 + 1 = 10, and pisces (index 11) Tomorrow02 (offset 3) is 4 + 44 +
      // 3 + 1 = 52.
      @Override
      public void bind(SupportSQLiteStatement stmt, ZodiakAPIResponse value) {
        // Every field goes through the same test: a null field is stored as SQL NULL and anything
        // else as text. This check is what keeps a null reference from ever reaching bindString.
        if (value.dateYesterday == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.dateYesterday);
        }
        if (value.dateToday == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.dateToday);
        }
        if (value.dateTomorrow == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.dateTomorrow);
        }
        if (value.dateTomorrow02 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.dateTomorrow02);
        }
        // Aries takes slots 5 to 8, the first sign block after the four dates.
        if (value.ariesYesterday == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.ariesYesterday);
        }
        if (value.ariesToday == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ariesToday);
        }
        if (value.ariesTomorrow == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.ariesTomorrow);
        }
        if (value.ariesTomorrow02 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.ariesTomorrow02);
        }
        // Taurus takes slots 9 to 12: 4 + 4 × 1 + 1 = 9 for Yesterday.
        if (value.taurusYesterday == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.taurusYesterday);
        }
        if (value.taurusToday == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.taurusToday);
        }
        if (value.taurusTomorrow == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.taurusTomorrow);
        }
        if (value.taurusTomorrow02 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.taurusTomorrow02);
        }
        // Gemini takes slots 13 to 16, sign index 2.
        if (value.geminiYesterday == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.geminiYesterday);
        }
        if (value.geminiToday == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.geminiToday);
        }
        if (value.geminiTomorrow == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.geminiTomorrow);
        }
        if (value.geminiTomorrow02 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.geminiTomorrow02);
        }
        // Cancer takes slots 17 to 20, sign index 3.
        if (value.cancerYesterday == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.cancerYesterday);
        }
        if (value.cancerToday == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.cancerToday);
        }
        if (value.cancerTomorrow == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.cancerTomorrow);
        }
        if (value.cancerTomorrow02 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.cancerTomorrow02);
        }
        // Leo takes slots 21 to 24, sign index 4.
        if (value.leoYesterday == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.leoYesterday);
        }
        if (value.leoToday == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.leoToday);
        }
        if (value.leoTomorrow == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.leoTomorrow);
        }
        if (value.leoTomorrow02 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.leoTomorrow02);
        }
        // Virgo takes slots 25 to 28, sign index 5.
        if (value.virgoYesterday == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.virgoYesterday);
        }
        if (value.virgoToday == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.virgoToday);
        }
        if (value.virgoTomorrow == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.virgoTomorrow);
        }
        if (value.virgoTomorrow02 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.virgoTomorrow02);
        }
        // Libra takes slots 29 to 32, sign index 6.
        if (value.libraYesterday == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.libraYesterday);
        }
        if (value.libraToday == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.libraToday);
        }
        if (value.libraTomorrow == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.libraTomorrow);
        }
        if (value.libraTomorrow02 == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.libraTomorrow02);
        }
        // Scorpio takes slots 33 to 36, sign index 7.
        if (value.scorpioYesterday == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.scorpioYesterday);
        }
        if (value.scorpioToday == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.scorpioToday);
        }
        if (value.scorpioTomorrow == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.scorpioTomorrow);
        }
        if (value.scorpioTomorrow02 == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.scorpioTomorrow02);
        }
        // Sagittarius takes slots 37 to 40, sign index 8.
        if (value.sagittariusYesterday == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.sagittariusYesterday);
        }
        if (value.sagittariusToday == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.sagittariusToday);
        }
        if (value.sagittariusTomorrow == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.sagittariusTomorrow);
        }
        if (value.sagittariusTomorrow02 == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.sagittariusTomorrow02);
        }
        // Capricorn takes slots 41 to 44, sign index 9.
        if (value.capricornYesterday == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.capricornYesterday);
        }
        if (value.capricornToday == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.capricornToday);
        }
        if (value.capricornTomorrow == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.capricornTomorrow);
        }
        if (value.capricornTomorrow02 == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.capricornTomorrow02);
        }
        // Aquarius takes slots 45 to 48, sign index 10.
        if (value.aquariusYesterday == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.aquariusYesterday);
        }
        if (value.aquariusToday == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindString(46, value.aquariusToday);
        }
        if (value.aquariusTomorrow == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindString(47, value.aquariusTomorrow);
        }
        if (value.aquariusTomorrow02 == null) {
          stmt.bindNull(48);
        } else {
          stmt.bindString(48, value.aquariusTomorrow02);
        }
        // Pisces takes the last block, slots 49 to 52, so the highest slot bound matches the 52
        // placeholders exactly.
        if (value.piscesYesterday == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, value.piscesYesterday);
        }
        if (value.piscesToday == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindString(50, value.piscesToday);
        }
        if (value.piscesTomorrow == null) {
          stmt.bindNull(51);
        } else {
          stmt.bindString(51, value.piscesTomorrow);
        }
        if (value.piscesTomorrow02 == null) {
          stmt.bindNull(52);
        } else {
          stmt.bindString(52, value.piscesTomorrow02);
        }
      }
    };
    // Bound to the same database as the insertion adapter. Its SQL has no placeholders, so nothing
    // is bound before it runs.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row goes regardless of its dates.
        final String _query = "delete from zodiak";
        return _query;
      }
    };
  }

  // Writes all given rows inside one transaction. Either every row is stored, or, if any insert
  // throws, endTransaction rolls the whole batch back. With no arguments the array is empty,
  // nothing is inserted and the empty transaction simply commits.
  @Override
  public void insertAll(ZodiakAPIResponse... zodiakAPIResponse) {
    // Room's guard against running this blocking call in a suspending-transaction context; it
    // throws instead of going on.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and runs the OR REPLACE insert once per array element, using the adapter's reusable
      // statement for all of them. Later elements that clash with earlier ones in the same batch
      // replace them.
      __insertionAdapterOfZodiakAPIResponse.insert(zodiakAPIResponse);
      // Only marks the transaction for commit; the commit itself happens in endTransaction. If the
      // insert throws, this line is skipped and the finally block rolls back instead.
      __db.setTransactionSuccessful();
    } finally {
      // Placed in finally so the transaction is ended on every path, and never stays open after
      // the method returns or throws.
      __db.endTransaction();
    }
  }

  // Empties the table in its own transaction. The deleted-row count from executeUpdateDelete is
  // dropped, so a caller cannot tell an empty table from a full one that was just cleared.
  @Override
  public void deleteAll() {
    // The same suspending-transaction guard as in insertAll, run before anything is acquired, so a
    // failure here leaves nothing to release.
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends, so
    // it stays checked out for the whole delete.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Runs the DELETE. Any exception skips setTransactionSuccessful, so endTransaction rolls
      // back and the table is left as it was.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and sits inside finally, so the shared statement is
      // handed back even when the delete fails. Leaving it out would keep it checked out across
      // calls.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns every row in a new list. An empty table gives an empty list, never null. With no ORDER
  // BY, rows come in whatever order SQLite returns them, so callers should not rely on that order.
  @Override
  public List<ZodiakAPIResponse> selectAll() {
    final String _sql = "select * from zodiak";
    // Takes a query object from Room's pool, sized for zero arguments. It must go back through
    // release, which the finally below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // False means the cursor is used as returned rather than copied, and null means no
    // cancellation signal, so the query runs to completion.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions are looked up by name, so the column order that select * produces does not
      // matter. A missing column makes getColumnIndexOrThrow throw before any row is read, which
      // surfaces a table that no longer matches these names.
      final int _cursorIndexOfDateYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "dateYesterday");
      final int _cursorIndexOfDateToday = CursorUtil.getColumnIndexOrThrow(_cursor, "dateToday");
      final int _cursorIndexOfDateTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTomorrow");
      final int _cursorIndexOfDateTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTomorrow02");
      // Twelve sign blocks follow, each looked up for the same four suffixes. The 52 lookups must
      // match the 52 fields copied in the loop below.
      final int _cursorIndexOfAriesYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesYesterday");
      final int _cursorIndexOfAriesToday = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesToday");
      final int _cursorIndexOfAriesTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesTomorrow");
      final int _cursorIndexOfAriesTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesTomorrow02");
      final int _cursorIndexOfTaurusYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusYesterday");
      final int _cursorIndexOfTaurusToday = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusToday");
      final int _cursorIndexOfTaurusTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusTomorrow");
      final int _cursorIndexOfTaurusTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusTomorrow02");
      final int _cursorIndexOfGeminiYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiYesterday");
      final int _cursorIndexOfGeminiToday = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiToday");
      final int _cursorIndexOfGeminiTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiTomorrow");
      final int _cursorIndexOfGeminiTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiTomorrow02");
      final int _cursorIndexOfCancerYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerYesterday");
      final int _cursorIndexOfCancerToday = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerToday");
      final int _cursorIndexOfCancerTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerTomorrow");
      final int _cursorIndexOfCancerTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerTomorrow02");
      final int _cursorIndexOfLeoYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "leoYesterday");
      final int _cursorIndexOfLeoToday = CursorUtil.getColumnIndexOrThrow(_cursor, "leoToday");
      final int _cursorIndexOfLeoTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "leoTomorrow");
      final int _cursorIndexOfLeoTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "leoTomorrow02");
      final int _cursorIndexOfVirgoYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoYesterday");
      final int _cursorIndexOfVirgoToday = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoToday");
      final int _cursorIndexOfVirgoTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoTomorrow");
      final int _cursorIndexOfVirgoTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoTomorrow02");
      final int _cursorIndexOfLibraYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "libraYesterday");
      final int _cursorIndexOfLibraToday = CursorUtil.getColumnIndexOrThrow(_cursor, "libraToday");
      final int _cursorIndexOfLibraTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "libraTomorrow");
      final int _cursorIndexOfLibraTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "libraTomorrow02");
      final int _cursorIndexOfScorpioYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioYesterday");
      final int _cursorIndexOfScorpioToday = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioToday");
      final int _cursorIndexOfScorpioTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioTomorrow");
      final int _cursorIndexOfScorpioTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioTomorrow02");
      final int _cursorIndexOfSagittariusYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusYesterday");
      final int _cursorIndexOfSagittariusToday = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusToday");
      final int _cursorIndexOfSagittariusTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusTomorrow");
      final int _cursorIndexOfSagittariusTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusTomorrow02");
      final int _cursorIndexOfCapricornYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornYesterday");
      final int _cursorIndexOfCapricornToday = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornToday");
      final int _cursorIndexOfCapricornTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornTomorrow");
      final int _cursorIndexOfCapricornTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornTomorrow02");
      final int _cursorIndexOfAquariusYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusYesterday");
      final int _cursorIndexOfAquariusToday = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusToday");
      final int _cursorIndexOfAquariusTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusTomorrow");
      final int _cursorIndexOfAquariusTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusTomorrow02");
      final int _cursorIndexOfPiscesYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesYesterday");
      final int _cursorIndexOfPiscesToday = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesToday");
      final int _cursorIndexOfPiscesTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesTomorrow");
      final int _cursorIndexOfPiscesTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesTomorrow02");
      // Sized from the cursor's row count so the list does not grow while rows are added. A count
      // of zero just gives an empty list.
      final List<ZodiakAPIResponse> _result = new ArrayList<ZodiakAPIResponse>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop stops after the last. On an empty cursor the body never runs.
      while(_cursor.moveToNext()) {
        final ZodiakAPIResponse _item;
        // A fresh object for each row, so the returned entries share no state with each other or
        // with the cursor, which is closed before the caller sees them.
        _item = new ZodiakAPIResponse();
        // Each field takes the column of the same name. A column stored as NULL comes back as null
        // here, which mirrors how bind stored null fields.
        _item.dateYesterday = _cursor.getString(_cursorIndexOfDateYesterday);
        _item.dateToday = _cursor.getString(_cursorIndexOfDateToday);
        _item.dateTomorrow = _cursor.getString(_cursorIndexOfDateTomorrow);
        _item.dateTomorrow02 = _cursor.getString(_cursorIndexOfDateTomorrow02);
        // The sign fields repeat the date pattern: Yesterday, Today, Tomorrow, Tomorrow02, one
        // block per sign, in the same order as the INSERT column list.
        _item.ariesYesterday = _cursor.getString(_cursorIndexOfAriesYesterday);
        _item.ariesToday = _cursor.getString(_cursorIndexOfAriesToday);
        _item.ariesTomorrow = _cursor.getString(_cursorIndexOfAriesTomorrow);
        _item.ariesTomorrow02 = _cursor.getString(_cursorIndexOfAriesTomorrow02);
        _item.taurusYesterday = _cursor.getString(_cursorIndexOfTaurusYesterday);
        _item.taurusToday = _cursor.getString(_cursorIndexOfTaurusToday);
        _item.taurusTomorrow = _cursor.getString(_cursorIndexOfTaurusTomorrow);
        _item.taurusTomorrow02 = _cursor.getString(_cursorIndexOfTaurusTomorrow02);
        _item.geminiYesterday = _cursor.getString(_cursorIndexOfGeminiYesterday);
        _item.geminiToday = _cursor.getString(_cursorIndexOfGeminiToday);
        _item.geminiTomorrow = _cursor.getString(_cursorIndexOfGeminiTomorrow);
        _item.geminiTomorrow02 = _cursor.getString(_cursorIndexOfGeminiTomorrow02);
        _item.cancerYesterday = _cursor.getString(_cursorIndexOfCancerYesterday);
        _item.cancerToday = _cursor.getString(_cursorIndexOfCancerToday);
        _item.cancerTomorrow = _cursor.getString(_cursorIndexOfCancerTomorrow);
        _item.cancerTomorrow02 = _cursor.getString(_cursorIndexOfCancerTomorrow02);
        _item.leoYesterday = _cursor.getString(_cursorIndexOfLeoYesterday);
        _item.leoToday = _cursor.getString(_cursorIndexOfLeoToday);
        _item.leoTomorrow = _cursor.getString(_cursorIndexOfLeoTomorrow);
        _item.leoTomorrow02 = _cursor.getString(_cursorIndexOfLeoTomorrow02);
        _item.virgoYesterday = _cursor.getString(_cursorIndexOfVirgoYesterday);
        _item.virgoToday = _cursor.getString(_cursorIndexOfVirgoToday);
        _item.virgoTomorrow = _cursor.getString(_cursorIndexOfVirgoTomorrow);
        _item.virgoTomorrow02 = _cursor.getString(_cursorIndexOfVirgoTomorrow02);
        _item.libraYesterday = _cursor.getString(_cursorIndexOfLibraYesterday);
        _item.libraToday = _cursor.getString(_cursorIndexOfLibraToday);
        _item.libraTomorrow = _cursor.getString(_cursorIndexOfLibraTomorrow);
        _item.libraTomorrow02 = _cursor.getString(_cursorIndexOfLibraTomorrow02);
        _item.scorpioYesterday = _cursor.getString(_cursorIndexOfScorpioYesterday);
        _item.scorpioToday = _cursor.getString(_cursorIndexOfScorpioToday);
        _item.scorpioTomorrow = _cursor.getString(_cursorIndexOfScorpioTomorrow);
        _item.scorpioTomorrow02 = _cursor.getString(_cursorIndexOfScorpioTomorrow02);
        _item.sagittariusYesterday = _cursor.getString(_cursorIndexOfSagittariusYesterday);
        _item.sagittariusToday = _cursor.getString(_cursorIndexOfSagittariusToday);
        _item.sagittariusTomorrow = _cursor.getString(_cursorIndexOfSagittariusTomorrow);
        _item.sagittariusTomorrow02 = _cursor.getString(_cursorIndexOfSagittariusTomorrow02);
        _item.capricornYesterday = _cursor.getString(_cursorIndexOfCapricornYesterday);
        _item.capricornToday = _cursor.getString(_cursorIndexOfCapricornToday);
        _item.capricornTomorrow = _cursor.getString(_cursorIndexOfCapricornTomorrow);
        _item.capricornTomorrow02 = _cursor.getString(_cursorIndexOfCapricornTomorrow02);
        _item.aquariusYesterday = _cursor.getString(_cursorIndexOfAquariusYesterday);
        _item.aquariusToday = _cursor.getString(_cursorIndexOfAquariusToday);
        _item.aquariusTomorrow = _cursor.getString(_cursorIndexOfAquariusTomorrow);
        _item.aquariusTomorrow02 = _cursor.getString(_cursorIndexOfAquariusTomorrow02);
        _item.piscesYesterday = _cursor.getString(_cursorIndexOfPiscesYesterday);
        _item.piscesToday = _cursor.getString(_cursorIndexOfPiscesToday);
        _item.piscesTomorrow = _cursor.getString(_cursorIndexOfPiscesTomorrow);
        _item.piscesTomorrow02 = _cursor.getString(_cursorIndexOfPiscesTomorrow02);
        // Rows are appended in cursor order, so the list keeps the order in which SQLite returned
        // them.
        _result.add(_item);
      }
      // Returned from inside try, but the finally block still closes the cursor and releases the
      // query before control leaves the method.
      return _result;
    } finally {
      // Both steps run on success and on exception, so a failure while mapping neither leaves the
      // cursor open nor keeps the pooled query out of the pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows with count(*) and returns that number as an int. No rows are copied into objects,
  // so this is cheaper than taking the size of selectAll.
  @Override
  public int coutAll() {
    final String _sql = "select count(*) from zodiak";
    // The query has no placeholders, so nothing is bound before it runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) returns one row even on an empty table, holding 0, so an empty table gives 0 from
      // this branch. The else branch covers a cursor with no rows at all.
      if(_cursor.moveToFirst()) {
        // Column 0 is the only column in the result, and the count is read as an int.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the row whose dateToday equals the argument, or null if none matches. The comparison
  // is on stored text, so the argument must match the stored string exactly, format included.
  @Override
  public ZodiakAPIResponse getRowToday(String date) {
    final String _sql = "select * from zodiak where dateToday = ? limit 1";
    // Pooled query with room for one argument, filled at position 1 just below and returned to the
    // pool in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as SQL NULL. In SQL, dateToday = NULL is never true, so passing
    // null always yields a null result, even if some rows store NULL in dateToday.
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    // Because of limit 1, the cursor holds at most one row, so only moveToFirst is needed below,
    // with no loop.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same 52 name lookups as in selectAll. They run even when no row matched, so a column
      // mismatch throws here instead of returning null.
      final int _cursorIndexOfDateYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "dateYesterday");
      final int _cursorIndexOfDateToday = CursorUtil.getColumnIndexOrThrow(_cursor, "dateToday");
      final int _cursorIndexOfDateTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTomorrow");
      final int _cursorIndexOfDateTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTomorrow02");
      final int _cursorIndexOfAriesYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesYesterday");
      final int _cursorIndexOfAriesToday = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesToday");
      final int _cursorIndexOfAriesTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesTomorrow");
      final int _cursorIndexOfAriesTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesTomorrow02");
      final int _cursorIndexOfTaurusYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusYesterday");
      final int _cursorIndexOfTaurusToday = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusToday");
      final int _cursorIndexOfTaurusTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusTomorrow");
      final int _cursorIndexOfTaurusTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusTomorrow02");
      final int _cursorIndexOfGeminiYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiYesterday");
      final int _cursorIndexOfGeminiToday = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiToday");
      final int _cursorIndexOfGeminiTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiTomorrow");
      final int _cursorIndexOfGeminiTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiTomorrow02");
      final int _cursorIndexOfCancerYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerYesterday");
      final int _cursorIndexOfCancerToday = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerToday");
      final int _cursorIndexOfCancerTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerTomorrow");
      final int _cursorIndexOfCancerTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerTomorrow02");
      final int _cursorIndexOfLeoYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "leoYesterday");
      final int _cursorIndexOfLeoToday = CursorUtil.getColumnIndexOrThrow(_cursor, "leoToday");
      final int _cursorIndexOfLeoTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "leoTomorrow");
      final int _cursorIndexOfLeoTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "leoTomorrow02");
      final int _cursorIndexOfVirgoYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoYesterday");
      final int _cursorIndexOfVirgoToday = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoToday");
      final int _cursorIndexOfVirgoTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoTomorrow");
      final int _cursorIndexOfVirgoTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoTomorrow02");
      final int _cursorIndexOfLibraYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "libraYesterday");
      final int _cursorIndexOfLibraToday = CursorUtil.getColumnIndexOrThrow(_cursor, "libraToday");
      final int _cursorIndexOfLibraTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "libraTomorrow");
      final int _cursorIndexOfLibraTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "libraTomorrow02");
      final int _cursorIndexOfScorpioYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioYesterday");
      final int _cursorIndexOfScorpioToday = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioToday");
      final int _cursorIndexOfScorpioTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioTomorrow");
      final int _cursorIndexOfScorpioTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioTomorrow02");
      final int _cursorIndexOfSagittariusYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusYesterday");
      final int _cursorIndexOfSagittariusToday = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusToday");
      final int _cursorIndexOfSagittariusTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusTomorrow");
      final int _cursorIndexOfSagittariusTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusTomorrow02");
      final int _cursorIndexOfCapricornYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornYesterday");
      final int _cursorIndexOfCapricornToday = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornToday");
      final int _cursorIndexOfCapricornTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornTomorrow");
      final int _cursorIndexOfCapricornTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornTomorrow02");
      final int _cursorIndexOfAquariusYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusYesterday");
      final int _cursorIndexOfAquariusToday = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusToday");
      final int _cursorIndexOfAquariusTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusTomorrow");
      final int _cursorIndexOfAquariusTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusTomorrow02");
      final int _cursorIndexOfPiscesYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesYesterday");
      final int _cursorIndexOfPiscesToday = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesToday");
      final int _cursorIndexOfPiscesTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesTomorrow");
      final int _cursorIndexOfPiscesTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesTomorrow02");
      // Declared final and set on exactly one of the two branches below, so the compiler checks
      // that every path gives it a value.
      final ZodiakAPIResponse _result;
      // moveToFirst is false only when nothing matched, and that is the only path that returns
      // null. If several rows share the date, limit 1 keeps one, and with no ORDER BY which one is
      // not fixed.
      if(_cursor.moveToFirst()) {
        // Filled field by field from the single matching row. Any field stored as NULL stays null
        // in the result.
        _result = new ZodiakAPIResponse();
        _result.dateYesterday = _cursor.getString(_cursorIndexOfDateYesterday);
        _result.dateToday = _cursor.getString(_cursorIndexOfDateToday);
        _result.dateTomorrow = _cursor.getString(_cursorIndexOfDateTomorrow);
        _result.dateTomorrow02 = _cursor.getString(_cursorIndexOfDateTomorrow02);
        _result.ariesYesterday = _cursor.getString(_cursorIndexOfAriesYesterday);
        _result.ariesToday = _cursor.getString(_cursorIndexOfAriesToday);
        _result.ariesTomorrow = _cursor.getString(_cursorIndexOfAriesTomorrow);
        _result.ariesTomorrow02 = _cursor.getString(_cursorIndexOfAriesTomorrow02);
        _result.taurusYesterday = _cursor.getString(_cursorIndexOfTaurusYesterday);
        _result.taurusToday = _cursor.getString(_cursorIndexOfTaurusToday);
        _result.taurusTomorrow = _cursor.getString(_cursorIndexOfTaurusTomorrow);
        _result.taurusTomorrow02 = _cursor.getString(_cursorIndexOfTaurusTomorrow02);
        _result.geminiYesterday = _cursor.getString(_cursorIndexOfGeminiYesterday);
        _result.geminiToday = _cursor.getString(_cursorIndexOfGeminiToday);
        _result.geminiTomorrow = _cursor.getString(_cursorIndexOfGeminiTomorrow);
        _result.geminiTomorrow02 = _cursor.getString(_cursorIndexOfGeminiTomorrow02);
        _result.cancerYesterday = _cursor.getString(_cursorIndexOfCancerYesterday);
        _result.cancerToday = _cursor.getString(_cursorIndexOfCancerToday);
        _result.cancerTomorrow = _cursor.getString(_cursorIndexOfCancerTomorrow);
        _result.cancerTomorrow02 = _cursor.getString(_cursorIndexOfCancerTomorrow02);
        _result.leoYesterday = _cursor.getString(_cursorIndexOfLeoYesterday);
        _result.leoToday = _cursor.getString(_cursorIndexOfLeoToday);
        _result.leoTomorrow = _cursor.getString(_cursorIndexOfLeoTomorrow);
        _result.leoTomorrow02 = _cursor.getString(_cursorIndexOfLeoTomorrow02);
        _result.virgoYesterday = _cursor.getString(_cursorIndexOfVirgoYesterday);
        _result.virgoToday = _cursor.getString(_cursorIndexOfVirgoToday);
        _result.virgoTomorrow = _cursor.getString(_cursorIndexOfVirgoTomorrow);
        _result.virgoTomorrow02 = _cursor.getString(_cursorIndexOfVirgoTomorrow02);
        _result.libraYesterday = _cursor.getString(_cursorIndexOfLibraYesterday);
        _result.libraToday = _cursor.getString(_cursorIndexOfLibraToday);
        _result.libraTomorrow = _cursor.getString(_cursorIndexOfLibraTomorrow);
        _result.libraTomorrow02 = _cursor.getString(_cursorIndexOfLibraTomorrow02);
        _result.scorpioYesterday = _cursor.getString(_cursorIndexOfScorpioYesterday);
        _result.scorpioToday = _cursor.getString(_cursorIndexOfScorpioToday);
        _result.scorpioTomorrow = _cursor.getString(_cursorIndexOfScorpioTomorrow);
        _result.scorpioTomorrow02 = _cursor.getString(_cursorIndexOfScorpioTomorrow02);
        _result.sagittariusYesterday = _cursor.getString(_cursorIndexOfSagittariusYesterday);
        _result.sagittariusToday = _cursor.getString(_cursorIndexOfSagittariusToday);
        _result.sagittariusTomorrow = _cursor.getString(_cursorIndexOfSagittariusTomorrow);
        _result.sagittariusTomorrow02 = _cursor.getString(_cursorIndexOfSagittariusTomorrow02);
        _result.capricornYesterday = _cursor.getString(_cursorIndexOfCapricornYesterday);
        _result.capricornToday = _cursor.getString(_cursorIndexOfCapricornToday);
        _result.capricornTomorrow = _cursor.getString(_cursorIndexOfCapricornTomorrow);
        _result.capricornTomorrow02 = _cursor.getString(_cursorIndexOfCapricornTomorrow02);
        _result.aquariusYesterday = _cursor.getString(_cursorIndexOfAquariusYesterday);
        _result.aquariusToday = _cursor.getString(_cursorIndexOfAquariusToday);
        _result.aquariusTomorrow = _cursor.getString(_cursorIndexOfAquariusTomorrow);
        _result.aquariusTomorrow02 = _cursor.getString(_cursorIndexOfAquariusTomorrow02);
        _result.piscesYesterday = _cursor.getString(_cursorIndexOfPiscesYesterday);
        _result.piscesToday = _cursor.getString(_cursorIndexOfPiscesToday);
        _result.piscesTomorrow = _cursor.getString(_cursorIndexOfPiscesTomorrow);
        _result.piscesTomorrow02 = _cursor.getString(_cursorIndexOfPiscesTomorrow02);
      } else {
        // No matching row: callers get null, not an empty object, and must check for it before
        // reading fields.
        _result = null;
      }
      return _result;
    } finally {
      // Runs on both the null and non-null paths, so the cursor is closed and the pooled query
      // returned before the caller gets the result.
      _cursor.close();
      _statement.release();
    }
  }

  // Same lookup as getRowToday but matched against dateYesterday. A date that a row holds only in
  // another date column is not found here.
  @Override
  public ZodiakAPIResponse getRowYesterday(String date) {
    // Only the WHERE column differs from the other getRow methods. The full row is still selected,
    // so the result carries all four dates and every sign field.
    final String _sql = "select * from zodiak where dateYesterday = ? limit 1";
    // One argument slot, filled at position 1 below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null date binds SQL NULL, and dateYesterday = NULL never matches, so null in means null
    // out.
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    // With limit 1, this cursor holds zero or one row.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The columns are resolved by name before the row is checked, so a missing column throws
      // even when no row would match.
      final int _cursorIndexOfDateYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "dateYesterday");
      final int _cursorIndexOfDateToday = CursorUtil.getColumnIndexOrThrow(_cursor, "dateToday");
      final int _cursorIndexOfDateTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTomorrow");
      final int _cursorIndexOfDateTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTomorrow02");
      final int _cursorIndexOfAriesYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesYesterday");
      final int _cursorIndexOfAriesToday = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesToday");
      final int _cursorIndexOfAriesTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesTomorrow");
      final int _cursorIndexOfAriesTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesTomorrow02");
      final int _cursorIndexOfTaurusYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusYesterday");
      final int _cursorIndexOfTaurusToday = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusToday");
      final int _cursorIndexOfTaurusTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusTomorrow");
      final int _cursorIndexOfTaurusTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusTomorrow02");
      final int _cursorIndexOfGeminiYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiYesterday");
      final int _cursorIndexOfGeminiToday = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiToday");
      final int _cursorIndexOfGeminiTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiTomorrow");
      final int _cursorIndexOfGeminiTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiTomorrow02");
      final int _cursorIndexOfCancerYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerYesterday");
      final int _cursorIndexOfCancerToday = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerToday");
      final int _cursorIndexOfCancerTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerTomorrow");
      final int _cursorIndexOfCancerTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerTomorrow02");
      final int _cursorIndexOfLeoYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "leoYesterday");
      final int _cursorIndexOfLeoToday = CursorUtil.getColumnIndexOrThrow(_cursor, "leoToday");
      final int _cursorIndexOfLeoTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "leoTomorrow");
      final int _cursorIndexOfLeoTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "leoTomorrow02");
      final int _cursorIndexOfVirgoYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoYesterday");
      final int _cursorIndexOfVirgoToday = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoToday");
      final int _cursorIndexOfVirgoTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoTomorrow");
      final int _cursorIndexOfVirgoTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoTomorrow02");
      final int _cursorIndexOfLibraYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "libraYesterday");
      final int _cursorIndexOfLibraToday = CursorUtil.getColumnIndexOrThrow(_cursor, "libraToday");
      final int _cursorIndexOfLibraTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "libraTomorrow");
      final int _cursorIndexOfLibraTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "libraTomorrow02");
      final int _cursorIndexOfScorpioYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioYesterday");
      final int _cursorIndexOfScorpioToday = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioToday");
      final int _cursorIndexOfScorpioTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioTomorrow");
      final int _cursorIndexOfScorpioTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioTomorrow02");
      final int _cursorIndexOfSagittariusYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusYesterday");
      final int _cursorIndexOfSagittariusToday = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusToday");
      final int _cursorIndexOfSagittariusTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusTomorrow");
      final int _cursorIndexOfSagittariusTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusTomorrow02");
      final int _cursorIndexOfCapricornYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornYesterday");
      final int _cursorIndexOfCapricornToday = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornToday");
      final int _cursorIndexOfCapricornTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornTomorrow");
      final int _cursorIndexOfCapricornTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornTomorrow02");
      final int _cursorIndexOfAquariusYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusYesterday");
      final int _cursorIndexOfAquariusToday = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusToday");
      final int _cursorIndexOfAquariusTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusTomorrow");
      final int _cursorIndexOfAquariusTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusTomorrow02");
      final int _cursorIndexOfPiscesYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesYesterday");
      final int _cursorIndexOfPiscesToday = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesToday");
      final int _cursorIndexOfPiscesTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesTomorrow");
      final int _cursorIndexOfPiscesTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesTomorrow02");
      final ZodiakAPIResponse _result;
      // False when no row has this dateYesterday, which leads to the null result below.
      if(_cursor.moveToFirst()) {
        // A new object built from the single row; with several matching rows, limit 1 has already
        // kept just one of them.
        _result = new ZodiakAPIResponse();
        _result.dateYesterday = _cursor.getString(_cursorIndexOfDateYesterday);
        _result.dateToday = _cursor.getString(_cursorIndexOfDateToday);
        _result.dateTomorrow = _cursor.getString(_cursorIndexOfDateTomorrow);
        _result.dateTomorrow02 = _cursor.getString(_cursorIndexOfDateTomorrow02);
        _result.ariesYesterday = _cursor.getString(_cursorIndexOfAriesYesterday);
        _result.ariesToday = _cursor.getString(_cursorIndexOfAriesToday);
        _result.ariesTomorrow = _cursor.getString(_cursorIndexOfAriesTomorrow);
        _result.ariesTomorrow02 = _cursor.getString(_cursorIndexOfAriesTomorrow02);
        _result.taurusYesterday = _cursor.getString(_cursorIndexOfTaurusYesterday);
        _result.taurusToday = _cursor.getString(_cursorIndexOfTaurusToday);
        _result.taurusTomorrow = _cursor.getString(_cursorIndexOfTaurusTomorrow);
        _result.taurusTomorrow02 = _cursor.getString(_cursorIndexOfTaurusTomorrow02);
        _result.geminiYesterday = _cursor.getString(_cursorIndexOfGeminiYesterday);
        _result.geminiToday = _cursor.getString(_cursorIndexOfGeminiToday);
        _result.geminiTomorrow = _cursor.getString(_cursorIndexOfGeminiTomorrow);
        _result.geminiTomorrow02 = _cursor.getString(_cursorIndexOfGeminiTomorrow02);
        _result.cancerYesterday = _cursor.getString(_cursorIndexOfCancerYesterday);
        _result.cancerToday = _cursor.getString(_cursorIndexOfCancerToday);
        _result.cancerTomorrow = _cursor.getString(_cursorIndexOfCancerTomorrow);
        _result.cancerTomorrow02 = _cursor.getString(_cursorIndexOfCancerTomorrow02);
        _result.leoYesterday = _cursor.getString(_cursorIndexOfLeoYesterday);
        _result.leoToday = _cursor.getString(_cursorIndexOfLeoToday);
        _result.leoTomorrow = _cursor.getString(_cursorIndexOfLeoTomorrow);
        _result.leoTomorrow02 = _cursor.getString(_cursorIndexOfLeoTomorrow02);
        _result.virgoYesterday = _cursor.getString(_cursorIndexOfVirgoYesterday);
        _result.virgoToday = _cursor.getString(_cursorIndexOfVirgoToday);
        _result.virgoTomorrow = _cursor.getString(_cursorIndexOfVirgoTomorrow);
        _result.virgoTomorrow02 = _cursor.getString(_cursorIndexOfVirgoTomorrow02);
        _result.libraYesterday = _cursor.getString(_cursorIndexOfLibraYesterday);
        _result.libraToday = _cursor.getString(_cursorIndexOfLibraToday);
        _result.libraTomorrow = _cursor.getString(_cursorIndexOfLibraTomorrow);
        _result.libraTomorrow02 = _cursor.getString(_cursorIndexOfLibraTomorrow02);
        _result.scorpioYesterday = _cursor.getString(_cursorIndexOfScorpioYesterday);
        _result.scorpioToday = _cursor.getString(_cursorIndexOfScorpioToday);
        _result.scorpioTomorrow = _cursor.getString(_cursorIndexOfScorpioTomorrow);
        _result.scorpioTomorrow02 = _cursor.getString(_cursorIndexOfScorpioTomorrow02);
        _result.sagittariusYesterday = _cursor.getString(_cursorIndexOfSagittariusYesterday);
        _result.sagittariusToday = _cursor.getString(_cursorIndexOfSagittariusToday);
        _result.sagittariusTomorrow = _cursor.getString(_cursorIndexOfSagittariusTomorrow);
        _result.sagittariusTomorrow02 = _cursor.getString(_cursorIndexOfSagittariusTomorrow02);
        _result.capricornYesterday = _cursor.getString(_cursorIndexOfCapricornYesterday);
        _result.capricornToday = _cursor.getString(_cursorIndexOfCapricornToday);
        _result.capricornTomorrow = _cursor.getString(_cursorIndexOfCapricornTomorrow);
        _result.capricornTomorrow02 = _cursor.getString(_cursorIndexOfCapricornTomorrow02);
        _result.aquariusYesterday = _cursor.getString(_cursorIndexOfAquariusYesterday);
        _result.aquariusToday = _cursor.getString(_cursorIndexOfAquariusToday);
        _result.aquariusTomorrow = _cursor.getString(_cursorIndexOfAquariusTomorrow);
        _result.aquariusTomorrow02 = _cursor.getString(_cursorIndexOfAquariusTomorrow02);
        _result.piscesYesterday = _cursor.getString(_cursorIndexOfPiscesYesterday);
        _result.piscesToday = _cursor.getString(_cursorIndexOfPiscesToday);
        _result.piscesTomorrow = _cursor.getString(_cursorIndexOfPiscesTomorrow);
        _result.piscesTomorrow02 = _cursor.getString(_cursorIndexOfPiscesTomorrow02);
      } else {
        // No match gives null; callers must check for it before reading fields.
        _result = null;
      }
      return _result;
    } finally {
      // Cursor close and query release run on every path, including a throw from a column lookup.
      _cursor.close();
      _statement.release();
    }
  }

  // Same lookup as getRowToday but matched against dateTomorrow, returning the first matching row
  // or null.
  @Override
  public ZodiakAPIResponse getRowTomorow(String date) {
    // The WHERE column is dateTomorrow, not dateTomorrow02; each date column has its own method.
    final String _sql = "select * from zodiak where dateTomorrow = ? limit 1";
    // Pooled query with one argument slot, released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null date binds SQL NULL, and the equality test never matches NULL, so null in means null
    // out.
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    // At most one row comes back, because of limit 1.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Name lookups run whether or not a row matched, so a column mismatch throws rather than
      // returning null.
      final int _cursorIndexOfDateYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "dateYesterday");
      final int _cursorIndexOfDateToday = CursorUtil.getColumnIndexOrThrow(_cursor, "dateToday");
      final int _cursorIndexOfDateTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTomorrow");
      final int _cursorIndexOfDateTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTomorrow02");
      final int _cursorIndexOfAriesYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesYesterday");
      final int _cursorIndexOfAriesToday = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesToday");
      final int _cursorIndexOfAriesTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesTomorrow");
      final int _cursorIndexOfAriesTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesTomorrow02");
      final int _cursorIndexOfTaurusYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusYesterday");
      final int _cursorIndexOfTaurusToday = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusToday");
      final int _cursorIndexOfTaurusTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusTomorrow");
      final int _cursorIndexOfTaurusTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusTomorrow02");
      final int _cursorIndexOfGeminiYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiYesterday");
      final int _cursorIndexOfGeminiToday = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiToday");
      final int _cursorIndexOfGeminiTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiTomorrow");
      final int _cursorIndexOfGeminiTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiTomorrow02");
      final int _cursorIndexOfCancerYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerYesterday");
      final int _cursorIndexOfCancerToday = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerToday");
      final int _cursorIndexOfCancerTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerTomorrow");
      final int _cursorIndexOfCancerTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerTomorrow02");
      final int _cursorIndexOfLeoYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "leoYesterday");
      final int _cursorIndexOfLeoToday = CursorUtil.getColumnIndexOrThrow(_cursor, "leoToday");
      final int _cursorIndexOfLeoTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "leoTomorrow");
      final int _cursorIndexOfLeoTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "leoTomorrow02");
      final int _cursorIndexOfVirgoYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoYesterday");
      final int _cursorIndexOfVirgoToday = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoToday");
      final int _cursorIndexOfVirgoTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoTomorrow");
      final int _cursorIndexOfVirgoTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoTomorrow02");
      final int _cursorIndexOfLibraYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "libraYesterday");
      final int _cursorIndexOfLibraToday = CursorUtil.getColumnIndexOrThrow(_cursor, "libraToday");
      final int _cursorIndexOfLibraTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "libraTomorrow");
      final int _cursorIndexOfLibraTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "libraTomorrow02");
      final int _cursorIndexOfScorpioYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioYesterday");
      final int _cursorIndexOfScorpioToday = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioToday");
      final int _cursorIndexOfScorpioTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioTomorrow");
      final int _cursorIndexOfScorpioTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioTomorrow02");
      final int _cursorIndexOfSagittariusYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusYesterday");
      final int _cursorIndexOfSagittariusToday = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusToday");
      final int _cursorIndexOfSagittariusTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusTomorrow");
      final int _cursorIndexOfSagittariusTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusTomorrow02");
      final int _cursorIndexOfCapricornYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornYesterday");
      final int _cursorIndexOfCapricornToday = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornToday");
      final int _cursorIndexOfCapricornTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornTomorrow");
      final int _cursorIndexOfCapricornTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornTomorrow02");
      final int _cursorIndexOfAquariusYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusYesterday");
      final int _cursorIndexOfAquariusToday = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusToday");
      final int _cursorIndexOfAquariusTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusTomorrow");
      final int _cursorIndexOfAquariusTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusTomorrow02");
      final int _cursorIndexOfPiscesYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesYesterday");
      final int _cursorIndexOfPiscesToday = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesToday");
      final int _cursorIndexOfPiscesTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesTomorrow");
      final int _cursorIndexOfPiscesTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesTomorrow02");
      final ZodiakAPIResponse _result;
      // False when no stored row has this dateTomorrow, which is the only path to a null result.
      if(_cursor.moveToFirst()) {
        // Filled from the single matching row; fields stored as NULL stay null.
        _result = new ZodiakAPIResponse();
        _result.dateYesterday = _cursor.getString(_cursorIndexOfDateYesterday);
        _result.dateToday = _cursor.getString(_cursorIndexOfDateToday);
        _result.dateTomorrow = _cursor.getString(_cursorIndexOfDateTomorrow);
        _result.dateTomorrow02 = _cursor.getString(_cursorIndexOfDateTomorrow02);
        _result.ariesYesterday = _cursor.getString(_cursorIndexOfAriesYesterday);
        _result.ariesToday = _cursor.getString(_cursorIndexOfAriesToday);
        _result.ariesTomorrow = _cursor.getString(_cursorIndexOfAriesTomorrow);
        _result.ariesTomorrow02 = _cursor.getString(_cursorIndexOfAriesTomorrow02);
        _result.taurusYesterday = _cursor.getString(_cursorIndexOfTaurusYesterday);
        _result.taurusToday = _cursor.getString(_cursorIndexOfTaurusToday);
        _result.taurusTomorrow = _cursor.getString(_cursorIndexOfTaurusTomorrow);
        _result.taurusTomorrow02 = _cursor.getString(_cursorIndexOfTaurusTomorrow02);
        _result.geminiYesterday = _cursor.getString(_cursorIndexOfGeminiYesterday);
        _result.geminiToday = _cursor.getString(_cursorIndexOfGeminiToday);
        _result.geminiTomorrow = _cursor.getString(_cursorIndexOfGeminiTomorrow);
        _result.geminiTomorrow02 = _cursor.getString(_cursorIndexOfGeminiTomorrow02);
        _result.cancerYesterday = _cursor.getString(_cursorIndexOfCancerYesterday);
        _result.cancerToday = _cursor.getString(_cursorIndexOfCancerToday);
        _result.cancerTomorrow = _cursor.getString(_cursorIndexOfCancerTomorrow);
        _result.cancerTomorrow02 = _cursor.getString(_cursorIndexOfCancerTomorrow02);
        _result.leoYesterday = _cursor.getString(_cursorIndexOfLeoYesterday);
        _result.leoToday = _cursor.getString(_cursorIndexOfLeoToday);
        _result.leoTomorrow = _cursor.getString(_cursorIndexOfLeoTomorrow);
        _result.leoTomorrow02 = _cursor.getString(_cursorIndexOfLeoTomorrow02);
        _result.virgoYesterday = _cursor.getString(_cursorIndexOfVirgoYesterday);
        _result.virgoToday = _cursor.getString(_cursorIndexOfVirgoToday);
        _result.virgoTomorrow = _cursor.getString(_cursorIndexOfVirgoTomorrow);
        _result.virgoTomorrow02 = _cursor.getString(_cursorIndexOfVirgoTomorrow02);
        _result.libraYesterday = _cursor.getString(_cursorIndexOfLibraYesterday);
        _result.libraToday = _cursor.getString(_cursorIndexOfLibraToday);
        _result.libraTomorrow = _cursor.getString(_cursorIndexOfLibraTomorrow);
        _result.libraTomorrow02 = _cursor.getString(_cursorIndexOfLibraTomorrow02);
        _result.scorpioYesterday = _cursor.getString(_cursorIndexOfScorpioYesterday);
        _result.scorpioToday = _cursor.getString(_cursorIndexOfScorpioToday);
        _result.scorpioTomorrow = _cursor.getString(_cursorIndexOfScorpioTomorrow);
        _result.scorpioTomorrow02 = _cursor.getString(_cursorIndexOfScorpioTomorrow02);
        _result.sagittariusYesterday = _cursor.getString(_cursorIndexOfSagittariusYesterday);
        _result.sagittariusToday = _cursor.getString(_cursorIndexOfSagittariusToday);
        _result.sagittariusTomorrow = _cursor.getString(_cursorIndexOfSagittariusTomorrow);
        _result.sagittariusTomorrow02 = _cursor.getString(_cursorIndexOfSagittariusTomorrow02);
        _result.capricornYesterday = _cursor.getString(_cursorIndexOfCapricornYesterday);
        _result.capricornToday = _cursor.getString(_cursorIndexOfCapricornToday);
        _result.capricornTomorrow = _cursor.getString(_cursorIndexOfCapricornTomorrow);
        _result.capricornTomorrow02 = _cursor.getString(_cursorIndexOfCapricornTomorrow02);
        _result.aquariusYesterday = _cursor.getString(_cursorIndexOfAquariusYesterday);
        _result.aquariusToday = _cursor.getString(_cursorIndexOfAquariusToday);
        _result.aquariusTomorrow = _cursor.getString(_cursorIndexOfAquariusTomorrow);
        _result.aquariusTomorrow02 = _cursor.getString(_cursorIndexOfAquariusTomorrow02);
        _result.piscesYesterday = _cursor.getString(_cursorIndexOfPiscesYesterday);
        _result.piscesToday = _cursor.getString(_cursorIndexOfPiscesToday);
        _result.piscesTomorrow = _cursor.getString(_cursorIndexOfPiscesTomorrow);
        _result.piscesTomorrow02 = _cursor.getString(_cursorIndexOfPiscesTomorrow02);
      } else {
        // No match: callers receive null and must check for it.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released on every exit, normal or exceptional.
      _cursor.close();
      _statement.release();
    }
  }

  // Same lookup as the other getRow methods but matched against dateTomorrow02, returning the
  // first matching row or null.
  @Override
  public ZodiakAPIResponse getRowTomorow02(String date) {
    // Only the WHERE column differs from getRowTomorow; the result still carries every column of
    // the row.
    final String _sql = "select * from zodiak where dateTomorrow02 = ? limit 1";
    // One argument slot, filled at position 1 below and returned to the pool in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null date binds SQL NULL, and dateTomorrow02 = NULL never matches, so null in means null
    // out.
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    __db.assertNotSuspendingTransaction();
    // With limit 1, this cursor holds zero or one row.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same 52 lookups as the other readers; a missing column throws here before the row
      // check.
      final int _cursorIndexOfDateYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "dateYesterday");
      final int _cursorIndexOfDateToday = CursorUtil.getColumnIndexOrThrow(_cursor, "dateToday");
      final int _cursorIndexOfDateTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTomorrow");
      final int _cursorIndexOfDateTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTomorrow02");
      final int _cursorIndexOfAriesYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesYesterday");
      final int _cursorIndexOfAriesToday = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesToday");
      final int _cursorIndexOfAriesTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesTomorrow");
      final int _cursorIndexOfAriesTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "ariesTomorrow02");
      final int _cursorIndexOfTaurusYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusYesterday");
      final int _cursorIndexOfTaurusToday = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusToday");
      final int _cursorIndexOfTaurusTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusTomorrow");
      final int _cursorIndexOfTaurusTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "taurusTomorrow02");
      final int _cursorIndexOfGeminiYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiYesterday");
      final int _cursorIndexOfGeminiToday = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiToday");
      final int _cursorIndexOfGeminiTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiTomorrow");
      final int _cursorIndexOfGeminiTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "geminiTomorrow02");
      final int _cursorIndexOfCancerYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerYesterday");
      final int _cursorIndexOfCancerToday = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerToday");
      final int _cursorIndexOfCancerTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerTomorrow");
      final int _cursorIndexOfCancerTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "cancerTomorrow02");
      final int _cursorIndexOfLeoYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "leoYesterday");
      final int _cursorIndexOfLeoToday = CursorUtil.getColumnIndexOrThrow(_cursor, "leoToday");
      final int _cursorIndexOfLeoTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "leoTomorrow");
      final int _cursorIndexOfLeoTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "leoTomorrow02");
      final int _cursorIndexOfVirgoYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoYesterday");
      final int _cursorIndexOfVirgoToday = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoToday");
      final int _cursorIndexOfVirgoTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoTomorrow");
      final int _cursorIndexOfVirgoTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "virgoTomorrow02");
      final int _cursorIndexOfLibraYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "libraYesterday");
      final int _cursorIndexOfLibraToday = CursorUtil.getColumnIndexOrThrow(_cursor, "libraToday");
      final int _cursorIndexOfLibraTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "libraTomorrow");
      final int _cursorIndexOfLibraTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "libraTomorrow02");
      final int _cursorIndexOfScorpioYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioYesterday");
      final int _cursorIndexOfScorpioToday = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioToday");
      final int _cursorIndexOfScorpioTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioTomorrow");
      final int _cursorIndexOfScorpioTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "scorpioTomorrow02");
      final int _cursorIndexOfSagittariusYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusYesterday");
      final int _cursorIndexOfSagittariusToday = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusToday");
      final int _cursorIndexOfSagittariusTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusTomorrow");
      final int _cursorIndexOfSagittariusTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "sagittariusTomorrow02");
      final int _cursorIndexOfCapricornYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornYesterday");
      final int _cursorIndexOfCapricornToday = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornToday");
      final int _cursorIndexOfCapricornTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornTomorrow");
      final int _cursorIndexOfCapricornTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "capricornTomorrow02");
      final int _cursorIndexOfAquariusYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusYesterday");
      final int _cursorIndexOfAquariusToday = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusToday");
      final int _cursorIndexOfAquariusTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusTomorrow");
      final int _cursorIndexOfAquariusTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "aquariusTomorrow02");
      final int _cursorIndexOfPiscesYesterday = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesYesterday");
      final int _cursorIndexOfPiscesToday = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesToday");
      final int _cursorIndexOfPiscesTomorrow = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesTomorrow");
      final int _cursorIndexOfPiscesTomorrow02 = CursorUtil.getColumnIndexOrThrow(_cursor, "piscesTomorrow02");
      final ZodiakAPIResponse _result;
      // False when no row has this dateTomorrow02. With several matches, limit 1 has kept one, and
      // with no ORDER BY which one is not fixed.
      if(_cursor.moveToFirst()) {
        // Built field by field from the single row; any NULL column stays null.
        _result = new ZodiakAPIResponse();
        _result.dateYesterday = _cursor.getString(_cursorIndexOfDateYesterday);
        _result.dateToday = _cursor.getString(_cursorIndexOfDateToday);
        _result.dateTomorrow = _cursor.getString(_cursorIndexOfDateTomorrow);
        _result.dateTomorrow02 = _cursor.getString(_cursorIndexOfDateTomorrow02);
        _result.ariesYesterday = _cursor.getString(_cursorIndexOfAriesYesterday);
        _result.ariesToday = _cursor.getString(_cursorIndexOfAriesToday);
        _result.ariesTomorrow = _cursor.getString(_cursorIndexOfAriesTomorrow);
        _result.ariesTomorrow02 = _cursor.getString(_cursorIndexOfAriesTomorrow02);
        _result.taurusYesterday = _cursor.getString(_cursorIndexOfTaurusYesterday);
        _result.taurusToday = _cursor.getString(_cursorIndexOfTaurusToday);
        _result.taurusTomorrow = _cursor.getString(_cursorIndexOfTaurusTomorrow);
        _result.taurusTomorrow02 = _cursor.getString(_cursorIndexOfTaurusTomorrow02);
        _result.geminiYesterday = _cursor.getString(_cursorIndexOfGeminiYesterday);
        _result.geminiToday = _cursor.getString(_cursorIndexOfGeminiToday);
        _result.geminiTomorrow = _cursor.getString(_cursorIndexOfGeminiTomorrow);
        _result.geminiTomorrow02 = _cursor.getString(_cursorIndexOfGeminiTomorrow02);
        _result.cancerYesterday = _cursor.getString(_cursorIndexOfCancerYesterday);
        _result.cancerToday = _cursor.getString(_cursorIndexOfCancerToday);
        _result.cancerTomorrow = _cursor.getString(_cursorIndexOfCancerTomorrow);
        _result.cancerTomorrow02 = _cursor.getString(_cursorIndexOfCancerTomorrow02);
        _result.leoYesterday = _cursor.getString(_cursorIndexOfLeoYesterday);
        _result.leoToday = _cursor.getString(_cursorIndexOfLeoToday);
        _result.leoTomorrow = _cursor.getString(_cursorIndexOfLeoTomorrow);
        _result.leoTomorrow02 = _cursor.getString(_cursorIndexOfLeoTomorrow02);
        _result.virgoYesterday = _cursor.getString(_cursorIndexOfVirgoYesterday);
        _result.virgoToday = _cursor.getString(_cursorIndexOfVirgoToday);
        _result.virgoTomorrow = _cursor.getString(_cursorIndexOfVirgoTomorrow);
        _result.virgoTomorrow02 = _cursor.getString(_cursorIndexOfVirgoTomorrow02);
        _result.libraYesterday = _cursor.getString(_cursorIndexOfLibraYesterday);
        _result.libraToday = _cursor.getString(_cursorIndexOfLibraToday);
        _result.libraTomorrow = _cursor.getString(_cursorIndexOfLibraTomorrow);
        _result.libraTomorrow02 = _cursor.getString(_cursorIndexOfLibraTomorrow02);
        _result.scorpioYesterday = _cursor.getString(_cursorIndexOfScorpioYesterday);
        _result.scorpioToday = _cursor.getString(_cursorIndexOfScorpioToday);
        _result.scorpioTomorrow = _cursor.getString(_cursorIndexOfScorpioTomorrow);
        _result.scorpioTomorrow02 = _cursor.getString(_cursorIndexOfScorpioTomorrow02);
        _result.sagittariusYesterday = _cursor.getString(_cursorIndexOfSagittariusYesterday);
        _result.sagittariusToday = _cursor.getString(_cursorIndexOfSagittariusToday);
        _result.sagittariusTomorrow = _cursor.getString(_cursorIndexOfSagittariusTomorrow);
        _result.sagittariusTomorrow02 = _cursor.getString(_cursorIndexOfSagittariusTomorrow02);
        _result.capricornYesterday = _cursor.getString(_cursorIndexOfCapricornYesterday);
        _result.capricornToday = _cursor.getString(_cursorIndexOfCapricornToday);
        _result.capricornTomorrow = _cursor.getString(_cursorIndexOfCapricornTomorrow);
        _result.capricornTomorrow02 = _cursor.getString(_cursorIndexOfCapricornTomorrow02);
        _result.aquariusYesterday = _cursor.getString(_cursorIndexOfAquariusYesterday);
        _result.aquariusToday = _cursor.getString(_cursorIndexOfAquariusToday);
        _result.aquariusTomorrow = _cursor.getString(_cursorIndexOfAquariusTomorrow);
        _result.aquariusTomorrow02 = _cursor.getString(_cursorIndexOfAquariusTomorrow02);
        _result.piscesYesterday = _cursor.getString(_cursorIndexOfPiscesYesterday);
        _result.piscesToday = _cursor.getString(_cursorIndexOfPiscesToday);
        _result.piscesTomorrow = _cursor.getString(_cursorIndexOfPiscesTomorrow);
        _result.piscesTomorrow02 = _cursor.getString(_cursorIndexOfPiscesTomorrow02);
      } else {
        // No match gives null, not an empty object.
        _result = null;
      }
      return _result;
    } finally {
      // Runs on every path, so neither the cursor nor the pooled query outlives the call.
      _cursor.close();
      _statement.release();
    }
  }
}
