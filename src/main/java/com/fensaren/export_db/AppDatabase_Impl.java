/*
 * Implements the Room database for three tables, new_dish_category, new_dish and printer, at
 * schema version 12. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, opens
 * and checks the schema. Room adds the list from getAutoMigrations to its migrations to bring
 * older files up to version 12, and onValidateSchema then compares each table with the layout this
 * class expects. createInvalidationTracker watches the same three tables so observers learn of
 * changes, and clearAllTables empties them in one transaction. The printer DAO is built lazily and
 * cached in _printerDao.
 */
package com.fensaren.export_db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.fensaren.export_db.dao.NewDishCategoryDao;
import com.fensaren.export_db.dao.NewDishDao;
import com.fensaren.export_db.dao.PrinterDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import migrations.AutoMigration3To4;
import migrations.AutoMigration4To5;
import migrations.AutoMigration5To6;
import migrations.AutoMigration8To9;
import migrations.FirstAutoMigration;
import migrations.LastAutoMigration;
import migrations.NextToLastAutoMigration;
import migrations.AutoMigration7To8;
import migrations.AutoMigration6To7;

import daoimpl.NewDishCategoryDaoImpl;
import daoimpl.NewDishDaoImpl;
import printer.db.PrinterDaoImpl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Null until the first getPrinterDao call; volatile, so a thread that reads a non-null value
  // without locking also sees the fully built object.
  public volatile PrinterDao _printerDao;

  // Builds the helper only; the SQLite file is opened, created or migrated later, on the first
  // call to getWritableDatabase or getReadableDatabase.
  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // 12 is the schema version the delegate targets. The two strings after the delegate are the
    // identity hash and the legacy hash that RoomOpenHelper checks against room_master_table when
    // the file opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(12) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Composite keys: a category is unique per (category_id, shop_id) and a dish per (id,
        // shop_id), so the same id may appear once in each shop.
        db.execSQL("CREATE TABLE IF NOT EXISTS `new_dish_category` (`shop_id` TEXT NOT NULL, `category_id` TEXT NOT NULL, `dishes_list` TEXT, `name` TEXT NOT NULL, PRIMARY KEY(`category_id`, `shop_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `new_dish` (`shop_id` TEXT NOT NULL, `category_id` TEXT, `category_list` TEXT NOT NULL, `currency` TEXT NOT NULL, `description` TEXT NOT NULL, `dishes_code` TEXT NOT NULL, `extra_needing_list` TEXT, `extra_option_list` TEXT, `id` TEXT NOT NULL, `img` TEXT NOT NULL, `is_open_price` INTEGER, `name` TEXT NOT NULL, `sale_price_display` TEXT NOT NULL, `sku_list` TEXT, `spec_type` TEXT NOT NULL, `stock_status` TEXT NOT NULL, `color_piece` TEXT NOT NULL DEFAULT '', `sales_quantity` INTEGER NOT NULL DEFAULT 0, `is_weight_dishes` INTEGER, `weight_unit` TEXT, PRIMARY KEY(`id`, `shop_id`))");
        // The printer table's DEFAULT clauses, such as 'bluetooth' and 384, must match the default
        // strings that onValidateSchema expects, or validation fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `printer` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `sn` TEXT NOT NULL, `name` TEXT NOT NULL, `device_name` TEXT NOT NULL, `shop_id` TEXT NOT NULL, `printer_type` TEXT NOT NULL DEFAULT 'bluetooth', `printer_brand` TEXT NOT NULL DEFAULT 'universal', `printer_command_type` TEXT NOT NULL DEFAULT 'universal_receipt', `printer_mode` TEXT NOT NULL DEFAULT 'text', `print_setting` TEXT NOT NULL, `print_width` INTEGER NOT NULL DEFAULT 0, `feed_length` INTEGER NOT NULL DEFAULT 0, `create_at` INTEGER NOT NULL, `update_at` INTEGER NOT NULL, `printer_resolution` TEXT DEFAULT '180dpi', `resolution_manually` INTEGER DEFAULT 0, `manually_width` INTEGER DEFAULT 384)");
        // room_master_table keeps a single row with id 42 that stores the identity hash; INSERT OR
        // REPLACE keeps it to one row if this runs again.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ccf932ef388bb2bd2d9b04d2b4db8846')");
      }

      // Runs when Room falls back to a destructive migration: it drops the three tables and then
      // notifies each registered callback, after which Room recreates the tables through
      // createAllTables.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `new_dish_category`");
        db.execSQL("DROP TABLE IF EXISTS `new_dish`");
        db.execSQL("DROP TABLE IF EXISTS `printer`");
        // mCallbacks is read into a local and is checked for null, since no callbacks may have
        // been registered.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs only when the file is newly created, after createAllTables, and just forwards to the
      // registered callbacks.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase must be set before the invalidation tracker initializes on it and before
        // callbacks run, so that they all work on the open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Runs before any migration and removes FTS sync triggers from the file through DBUtil.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks the tables in order, new_dish_category, new_dish, printer, and returns at the first
      // mismatch, so a bad new_dish hides any printer problem; the false result names the table
      // and entity class and gives the expected and found layouts.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsNewDishCategory = new HashMap<String, TableInfo.Column>(4);
        // The Column arguments are the name, the type affinity, the not-null flag, the position in
        // the primary key (0 for none) and the default SQL text; shop_id is 2 because the key is
        // (category_id, shop_id).
        _columnsNewDishCategory.put("shop_id", new TableInfo.Column("shop_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDishCategory.put("category_id", new TableInfo.Column("category_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDishCategory.put("dishes_list", new TableInfo.Column("dishes_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDishCategory.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewDishCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewDishCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewDishCategory = new TableInfo("new_dish_category", _columnsNewDishCategory, _foreignKeysNewDishCategory, _indicesNewDishCategory);
        // TableInfo.read reads the live table's columns, foreign keys and indices from the file,
        // and equals compares them with the expected TableInfo.
        final TableInfo _existingNewDishCategory = TableInfo.read(db, "new_dish_category");
        if (!_infoNewDishCategory.equals(_existingNewDishCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "new_dish_category(com.fensaren.export_db.entity.NewDishCategoryEntity).\n"
                  + " Expected:\n" + _infoNewDishCategory + "\n"
                  + " Found:\n" + _existingNewDishCategory);
        }
        final HashMap<String, TableInfo.Column> _columnsNewDish = new HashMap<String, TableInfo.Column>(20);
        _columnsNewDish.put("shop_id", new TableInfo.Column("shop_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("category_list", new TableInfo.Column("category_list", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("currency", new TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("dishes_code", new TableInfo.Column("dishes_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("extra_needing_list", new TableInfo.Column("extra_needing_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("extra_option_list", new TableInfo.Column("extra_option_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("img", new TableInfo.Column("img", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("is_open_price", new TableInfo.Column("is_open_price", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("sale_price_display", new TableInfo.Column("sale_price_display", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("sku_list", new TableInfo.Column("sku_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("spec_type", new TableInfo.Column("spec_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("stock_status", new TableInfo.Column("stock_status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Defaults are given as SQL text with quotes included, matching the DEFAULT clauses of
        // createAllTables.
        _columnsNewDish.put("color_piece", new TableInfo.Column("color_piece", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("sales_quantity", new TableInfo.Column("sales_quantity", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("is_weight_dishes", new TableInfo.Column("is_weight_dishes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewDish.put("weight_unit", new TableInfo.Column("weight_unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewDish = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewDish = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewDish = new TableInfo("new_dish", _columnsNewDish, _foreignKeysNewDish, _indicesNewDish);
        final TableInfo _existingNewDish = TableInfo.read(db, "new_dish");
        if (!_infoNewDish.equals(_existingNewDish)) {
          return new RoomOpenHelper.ValidationResult(false, "new_dish(com.fensaren.export_db.entity.DishModelEntity).\n"
                  + " Expected:\n" + _infoNewDish + "\n"
                  + " Found:\n" + _existingNewDish);
        }
        final HashMap<String, TableInfo.Column> _columnsPrinter = new HashMap<String, TableInfo.Column>(17);
        // id is expected to be nullable with key position 1, matching an INTEGER PRIMARY KEY
        // AUTOINCREMENT column declared without NOT NULL.
        _columnsPrinter.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("sn", new TableInfo.Column("sn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("device_name", new TableInfo.Column("device_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("shop_id", new TableInfo.Column("shop_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("printer_type", new TableInfo.Column("printer_type", "TEXT", true, 0, "'bluetooth'", TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("printer_brand", new TableInfo.Column("printer_brand", "TEXT", true, 0, "'universal'", TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("printer_command_type", new TableInfo.Column("printer_command_type", "TEXT", true, 0, "'universal_receipt'", TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("printer_mode", new TableInfo.Column("printer_mode", "TEXT", true, 0, "'text'", TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("print_setting", new TableInfo.Column("print_setting", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("print_width", new TableInfo.Column("print_width", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("feed_length", new TableInfo.Column("feed_length", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("create_at", new TableInfo.Column("create_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("update_at", new TableInfo.Column("update_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The last three printer columns are nullable yet have defaults, so a row inserted without
        // them reads back '180dpi', 0 and 384.
        _columnsPrinter.put("printer_resolution", new TableInfo.Column("printer_resolution", "TEXT", false, 0, "'180dpi'", TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("resolution_manually", new TableInfo.Column("resolution_manually", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPrinter.put("manually_width", new TableInfo.Column("manually_width", "INTEGER", false, 0, "384", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrinter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrinter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrinter = new TableInfo("printer", _columnsPrinter, _foreignKeysPrinter, _indicesPrinter);
        final TableInfo _existingPrinter = TableInfo.read(db, "printer");
        if (!_infoPrinter.equals(_existingPrinter)) {
          return new RoomOpenHelper.ValidationResult(false, "printer(com.fensaren.export_db.entity.PrinterEntity).\n"
                  + " Expected:\n" + _infoPrinter + "\n"
                  + " Found:\n" + _existingPrinter);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ccf932ef388bb2bd2d9b04d2b4db8846", "ba33a6257ca4163e287c952c0bea9e3f");
    // The helper configuration takes the context and file name from Room's configuration and sends
    // open events to the RoomOpenHelper callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views to map, so both maps stay empty and only the three
    // named tables are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "new_dish_category","new_dish","printer");
  }

  // Deletes every row from the three tables in one transaction, then compacts the file.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction runs through RoomDatabase, which ties it to the invalidation tracker. If
      // any DELETE throws, setTransactionSuccessful is never reached, so endTransaction rolls back
      // all three deletes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `new_dish_category`");
      _db.execSQL("DELETE FROM `new_dish`");
      _db.execSQL("DELETE FROM `printer`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even when the deletes failed. A full WAL checkpoint writes the log back into the main
      // file, and the cursor is closed at once because no rows are needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open, for example when clearAllTables is called from within another transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs, so Room can check
  // that those converters were supplied.
  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(NewDishDao.class, NewDishDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(NewDishCategoryDao.class, NewDishCategoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PrinterDao.class, PrinterDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are needed, so Room receives an empty set.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // The order of this list does not choose the upgrade path; Room picks the path by each
  // migration's start and end versions.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    _autoMigrations.add(new FirstAutoMigration());
    // Migration2To3 creates and runs its own spec, so nothing for it is listed in
    // getRequiredAutoMigrationSpecs.
    _autoMigrations.add(new Migration2To3());
    _autoMigrations.add(new AutoMigration3To4());
    _autoMigrations.add(new AutoMigration4To5());
    _autoMigrations.add(new AutoMigration5To6());
    _autoMigrations.add(new AutoMigration6To7());
    _autoMigrations.add(new AutoMigration7To8());
    _autoMigrations.add(new AutoMigration8To9());
    _autoMigrations.add(new NextToLastAutoMigration());
    _autoMigrations.add(new LastAutoMigration());
    return _autoMigrations;
  }

  // Double-checked locking: the unlocked read serves the common case, and the second check under
  // the lock stops two threads from each building a PrinterDaoImpl.
  @Override
  public PrinterDao getPrinterDao() {
    if (_printerDao != null) {
      return _printerDao;
    } else {
      synchronized(this) {
        if(_printerDao == null) {
          _printerDao = new PrinterDaoImpl(this);
        }
        return _printerDao;
      }
    }
  }
}
