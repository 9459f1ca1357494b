/*
 * Backs a Room database with one table, zodiak, whose 52 text columns are four date fields plus
 * four text fields for each of twelve signs, keyed by dateToday. Room calls createOpenHelper to
 * build the SQLite helper. The helper's delegate creates, drops, validates and opens the schema at
 * version 1, passing each event on to any registered callbacks. onOpen stores the opened database
 * and starts the invalidation tracker that watches zodiak. clearAllTables empties the table off
 * the main thread, and getDao lazily builds one DAO that every caller then shares.
 */
package ru.elvofen.app.zodiak.API.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ZodiakAPIResponseDatabase_Impl extends ZodiakAPIResponseDatabase {
  // Volatile so the double-checked locking in getDao publishes a fully built DAO to other threads
  // without taking the lock on every read.
  private volatile ZodiakAPIResponseDao _zodiakAPIResponseDao;

  // Room calls this once while building the database; the helper it returns does nothing until a
  // readable or writable database is first requested.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version. The two hash strings after the delegate are
    // compared with the hash stored in room_master_table on open, so a schema change without a
    // matching version bump fails to open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL, so an insert with any missing field fails. The primary key on
        // dateToday allows at most one row per dateToday value. IF NOT EXISTS makes a repeated run
        // harmless.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `zodiak` (`dateYesterday` TEXT NOT NULL, `dateToday` TEXT NOT NULL, `dateTomorrow` TEXT NOT NULL, `dateTomorrow02` TEXT NOT NULL, `ariesYesterday` TEXT NOT NULL, `ariesToday` TEXT NOT NULL, `ariesTomorrow` TEXT NOT NULL, `ariesTomorrow02` TEXT NOT NULL, `taurusYesterday` TEXT NOT NULL, `taurusToday` TEXT NOT NULL, `taurusTomorrow` TEXT NOT NULL, `taurusTomorrow02` TEXT NOT NULL, `geminiYesterday` TEXT NOT NULL, `geminiToday` TEXT NOT NULL, `geminiTomorrow` TEXT NOT NULL, `geminiTomorrow02` TEXT NOT NULL, `cancerYesterday` TEXT NOT NULL, `cancerToday` TEXT NOT NULL, `cancerTomorrow` TEXT NOT NULL, `cancerTomorrow02` TEXT NOT NULL, `leoYesterday` TEXT NOT NULL, `leoToday` TEXT NOT NULL, `leoTomorrow` TEXT NOT NULL, `leoTomorrow02` TEXT NOT NULL, `virgoYesterday` TEXT NOT NULL, `virgoToday` TEXT NOT NULL, `virgoTomorrow` TEXT NOT NULL, `virgoTomorrow02` TEXT NOT NULL, `libraYesterday` TEXT NOT NULL, `libraToday` TEXT NOT NULL, `libraTomorrow` TEXT NOT NULL, `libraTomorrow02` TEXT NOT NULL, `scorpioYesterday` TEXT NOT NULL, `scorpioToday` TEXT NOT NULL, `scorpioTomorrow` TEXT NOT NULL, `scorpioTomorrow02` TEXT NOT NULL, `sagittariusYesterday` TEXT NOT NULL, `sagittariusToday` TEXT NOT NULL, `sagittariusTomorrow` TEXT NOT NULL, `sagittariusTomorrow02` TEXT NOT NULL, `capricornYesterday` TEXT NOT NULL, `capricornToday` TEXT NOT NULL, `capricornTomorrow` TEXT NOT NULL, `capricornTomorrow02` TEXT NOT NULL, `aquariusYesterday` TEXT NOT NULL, `aquariusToday` TEXT NOT NULL, `aquariusTomorrow` TEXT NOT NULL, `aquariusTomorrow02` TEXT NOT NULL, `piscesYesterday` TEXT NOT NULL, `piscesToday` TEXT NOT NULL, `piscesTomorrow` TEXT NOT NULL, `piscesTomorrow02` TEXT NOT NULL, PRIMARY KEY(`dateToday`))");
        // This unique index must stay in step with the index that onValidateSchema expects, or
        // validation reports a mismatch.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_zodiak_dateToday` ON `zodiak` (`dateToday`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the same identity hash that is passed to RoomOpenHelper. INSERT OR REPLACE keeps
        // a single row under a fixed id, so recreating the tables overwrites it instead of adding
        // a duplicate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'da6583ac70b4ade9efbc4e7db7887497')");
      }

      // Used for destructive migration. It removes zodiak and then tells each callback, so stored
      // forecasts are lost.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `zodiak`");
        // mCallbacks stays null when no callbacks were added to the Room builder, so every relay
        // loop checks it first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs only when the database file is first created, after createAllTables. It just forwards
      // the event to callbacks.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker and the callbacks run, so that they see the
        // live connection.
        mDatabase = _db;
        // Starts change tracking on this connection so that observers of zodiak are notified after
        // writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Clears full-text-search sync triggers before migrations run. This schema has no FTS
      // tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because there are no views or triggers to rebuild after migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Called after creation or migration to confirm the on-disk table matches the entity. A
      // false result makes the open fail with the message built below.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 52 is 4 date columns plus 12 signs times 4 columns each. Every column is
        // TEXT and not null, with pk position 0 except dateToday.
        final HashMap<String, TableInfo.Column> _columnsZodiak = new HashMap<String, TableInfo.Column>(52);
        _columnsZodiak.put("dateYesterday", new TableInfo.Column("dateYesterday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The pk position of 1 marks dateToday as the first and only primary key column, matching
        // PRIMARY KEY(`dateToday`) in createAllTables.
        _columnsZodiak.put("dateToday", new TableInfo.Column("dateToday", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("dateTomorrow", new TableInfo.Column("dateTomorrow", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("dateTomorrow02", new TableInfo.Column("dateTomorrow02", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("ariesYesterday", new TableInfo.Column("ariesYesterday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("ariesToday", new TableInfo.Column("ariesToday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("ariesTomorrow", new TableInfo.Column("ariesTomorrow", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("ariesTomorrow02", new TableInfo.Column("ariesTomorrow02", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("taurusYesterday", new TableInfo.Column("taurusYesterday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("taurusToday", new TableInfo.Column("taurusToday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("taurusTomorrow", new TableInfo.Column("taurusTomorrow", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("taurusTomorrow02", new TableInfo.Column("taurusTomorrow02", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("geminiYesterday", new TableInfo.Column("geminiYesterday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("geminiToday", new TableInfo.Column("geminiToday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("geminiTomorrow", new TableInfo.Column("geminiTomorrow", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("geminiTomorrow02", new TableInfo.Column("geminiTomorrow02", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("cancerYesterday", new TableInfo.Column("cancerYesterday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("cancerToday", new TableInfo.Column("cancerToday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("cancerTomorrow", new TableInfo.Column("cancerTomorrow", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("cancerTomorrow02", new TableInfo.Column("cancerTomorrow02", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("leoYesterday", new TableInfo.Column("leoYesterday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("leoToday", new TableInfo.Column("leoToday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("leoTomorrow", new TableInfo.Column("leoTomorrow", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("leoTomorrow02", new TableInfo.Column("leoTomorrow02", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("virgoYesterday", new TableInfo.Column("virgoYesterday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("virgoToday", new TableInfo.Column("virgoToday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("virgoTomorrow", new TableInfo.Column("virgoTomorrow", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("virgoTomorrow02", new TableInfo.Column("virgoTomorrow02", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("libraYesterday", new TableInfo.Column("libraYesterday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("libraToday", new TableInfo.Column("libraToday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("libraTomorrow", new TableInfo.Column("libraTomorrow", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("libraTomorrow02", new TableInfo.Column("libraTomorrow02", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("scorpioYesterday", new TableInfo.Column("scorpioYesterday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("scorpioToday", new TableInfo.Column("scorpioToday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("scorpioTomorrow", new TableInfo.Column("scorpioTomorrow", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("scorpioTomorrow02", new TableInfo.Column("scorpioTomorrow02", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("sagittariusYesterday", new TableInfo.Column("sagittariusYesterday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("sagittariusToday", new TableInfo.Column("sagittariusToday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("sagittariusTomorrow", new TableInfo.Column("sagittariusTomorrow", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("sagittariusTomorrow02", new TableInfo.Column("sagittariusTomorrow02", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("capricornYesterday", new TableInfo.Column("capricornYesterday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("capricornToday", new TableInfo.Column("capricornToday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("capricornTomorrow", new TableInfo.Column("capricornTomorrow", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("capricornTomorrow02", new TableInfo.Column("capricornTomorrow02", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("aquariusYesterday", new TableInfo.Column("aquariusYesterday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("aquariusToday", new TableInfo.Column("aquariusToday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("aquariusTomorrow", new TableInfo.Column("aquariusTomorrow", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("aquariusTomorrow02", new TableInfo.Column("aquariusTomorrow02", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("piscesYesterday", new TableInfo.Column("piscesYesterday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("piscesToday", new TableInfo.Column("piscesToday", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("piscesTomorrow", new TableInfo.Column("piscesTomorrow", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsZodiak.put("piscesTomorrow02", new TableInfo.Column("piscesTomorrow02", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty because the entity declares no foreign keys; any foreign key found on disk would
        // make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysZodiak = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesZodiak = new HashSet<TableInfo.Index>(1);
        // Marked unique, like the CREATE UNIQUE INDEX statement. A non-unique index of the same
        // name on disk would not match.
        _indicesZodiak.add(new TableInfo.Index("index_zodiak_dateToday", true, Arrays.asList("dateToday")));
        final TableInfo _infoZodiak = new TableInfo("zodiak", _columnsZodiak, _foreignKeysZodiak, _indicesZodiak);
        final TableInfo _existingZodiak = TableInfo.read(_db, "zodiak");
        // TableInfo.equals compares names, columns, foreign keys and indices. Any added, missing
        // or retyped column returns false with both descriptions.
        if (! _infoZodiak.equals(_existingZodiak)) {
          return new RoomOpenHelper.ValidationResult(false, "zodiak(ru.elvofen.app.zodiak.API.ZodiakAPIResponse).\n"
                  + " Expected:\n" + _infoZodiak + "\n"
                  + " Found:\n" + _existingZodiak);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "da6583ac70b4ade9efbc4e7db7887497", "e1642cd27ed3e5488126637da91f3e83");
    // Carries the context and database name from the Room builder and hooks in the callback above,
    // so create, upgrade and open events reach the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Neither shadow tables nor views are present, so the tracker watches the single base table
  // zodiak.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "zodiak");
  }

  // Deletes all rows but keeps the schema and room_master_table intact.
  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete, checkpoint and VACUUM can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `zodiak`");
      // Without this, endTransaction rolls the delete back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction so the committed delete is moved out of the write-ahead log. The
      // cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so if this call ran within a caller's outer
      // transaction the file is left uncompacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // The first caller creates the DAO under the lock. Later calls return the cached instance
  // without synchronizing.
  @Override
  public ZodiakAPIResponseDao getDao() {
    if (_zodiakAPIResponseDao != null) {
      return _zodiakAPIResponseDao;
    } else {
      synchronized(this) {
        // Checked again inside the lock because another thread may have created the DAO between
        // the first check and acquiring the lock.
        if(_zodiakAPIResponseDao == null) {
          _zodiakAPIResponseDao = new ZodiakAPIResponseDao_Impl(this);
        }
        return _zodiakAPIResponseDao;
      }
    }
  }
}
