/*
 * Room implementation behind the home content database, covering one table, home_content_table,
 * with an integer primary key and nine nullable text columns. The open delegate built in
 * createOpenDelegate creates or drops that table, stores the identity hash in room_master_table,
 * and checks the live table against the expected layout. The invalidation tracker watches only
 * that table, and clearAllTables empties it. Type converters are taken from the DAO
 * implementation.
 */
package com.torlaria.mobile.database.homeContent;

import androidx.room.RoomOpenDelegate;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class HomeContentDatabase_Impl extends HomeContentDatabase {

  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // Schema version 11. The first hash must equal the one written into room_master_table below,
    // because Room compares them when the database opens.
    final RoomOpenDelegate _openCallback = new RoomOpenDelegate(11, "3820df98199911e629d91b58b010f140", "44886111ae9cc9a91037c6bb33ed04d8") {
      @Override
      public void createAllTables(SQLiteConnection _db) {
        SQLite.execSQL(_db, "CREATE TABLE IF NOT EXISTS `home_content_table` (`home_content_id` INTEGER NOT NULL, `slider` TEXT, `notifications` TEXT, `all_genre` TEXT, `football_game` TEXT, `banner` TEXT, `featured_tv_channel` TEXT, `features_home_content` TEXT, `features_genre_and_movie` TEXT, `popular_stars` TEXT, PRIMARY KEY(`home_content_id`))");
        // Room keeps its bookkeeping in the single row with id 42. INSERT OR REPLACE lets a
        // repeated create overwrite the hash instead of failing on the duplicate key.
        SQLite.execSQL(_db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(_db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3820df98199911e629d91b58b010f140')");
      }

      @Override
      public void dropAllTables(SQLiteConnection _db) {
        SQLite.execSQL(_db, "DROP TABLE IF EXISTS `home_content_table`");
      }

      @Override
      public void onCreate(SQLiteConnection _db) {
      }

      @Override
      public void onOpen(SQLiteConnection _db) {
        // Starts invalidation tracking on the open connection so observers learn when
        // home_content_table changes.
        HomeContentDatabase_Impl.this.internalInitInvalidationTracker(_db);
      }

      @Override
      public void onPostMigrate(SQLiteConnection _db) {
      }

      @Override
      public void onPreMigrate(SQLiteConnection _db) {
        // Removes any FTS sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection _db) {
        // Column arguments are name, type, notNull, primary-key position, default and origin. Only
        // home_content_id is NOT NULL, at key position 1. Every other column is nullable with
        // position 0, which matches the CREATE statement above.
        final HashMap<String, TableInfo.Column> _columnsHomeContentTable = new HashMap<String, TableInfo.Column>(10);
        _columnsHomeContentTable.put("home_content_id", new TableInfo.Column("home_content_id", "INTEGER", true, 1, null, 1));
        _columnsHomeContentTable.put("slider", new TableInfo.Column("slider", "TEXT", false, 0, null, 1));
        _columnsHomeContentTable.put("notifications", new TableInfo.Column("notifications", "TEXT", false, 0, null, 1));
        _columnsHomeContentTable.put("all_genre", new TableInfo.Column("all_genre", "TEXT", false, 0, null, 1));
        _columnsHomeContentTable.put("football_game", new TableInfo.Column("football_game", "TEXT", false, 0, null, 1));
        _columnsHomeContentTable.put("banner", new TableInfo.Column("banner", "TEXT", false, 0, null, 1));
        _columnsHomeContentTable.put("featured_tv_channel", new TableInfo.Column("featured_tv_channel", "TEXT", false, 0, null, 1));
        _columnsHomeContentTable.put("features_home_content", new TableInfo.Column("features_home_content", "TEXT", false, 0, null, 1));
        _columnsHomeContentTable.put("features_genre_and_movie", new TableInfo.Column("features_genre_and_movie", "TEXT", false, 0, null, 1));
        _columnsHomeContentTable.put("popular_stars", new TableInfo.Column("popular_stars", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeContentTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHomeContentTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeContentTable = new TableInfo("home_content_table", _columnsHomeContentTable, _foreignKeysHomeContentTable, _indicesHomeContentTable);
        final TableInfo _existingHomeContentTable = TableInfo.read(_db, "home_content_table");
        // Compares columns, foreign keys and indices with the table read from the database. On a
        // mismatch it returns a failed result that prints both layouts, expected and found.
        if (!_infoHomeContentTable.equals(_existingHomeContentTable)) {
          return new RoomOpenDelegate.ValidationResult(false, "home_content_table(com.torlaria.mobile.models.home_content.HomeContent).\n"
                  + " Expected:\n" + _infoHomeContentTable + "\n"
                  + " Found:\n" + _existingHomeContentTable);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openCallback;
  }

  @Override
  public void clearAllTables() {
    // False says the schema has no foreign keys, so none need deferring while the table is
    // emptied.
    super.performClear(false, "home_content_table");
  }

  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables and no views, so only the one table name is tracked.
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "home_content_table");
  }

  @Override
  protected Map getRequiredTypeConverterClasses() {
    Map map = new HashMap();
    // Keys the DAO as a Kotlin class and maps it to the converter classes that its implementation
    // reports.
    map.put(kotlin.jvm.JvmClassMappingKt.getKotlinClass(homedao.HomeContentDao.class), homedao.HomeContentDao_Impl.getRequiredConverters());
    return map;
  }

  @Override
  public List createAutoMigrations(Map map) {
    // No auto-migrations are declared, so the list is empty.
    return new ArrayList();
  }

  @Override
  public Set getRequiredAutoMigrationSpecClasses() {
    return new HashSet();
  }
}
