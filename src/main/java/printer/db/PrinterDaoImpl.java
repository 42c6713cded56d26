/*
 * Reads and writes rows of the SQLite table `printer` through Room, turning each row into a
 * PrinterEntity and back. Writes go through statements set up in the constructor: an
 * insert-or-replace adapter, an update adapter keyed on `id`, and two shared delete statements.
 * Each read instead takes a pooled query per call. Every public method takes a Continuation and
 * hands a Callable to CoroutinesRoom.execute, which runs it and resumes the coroutine with the
 * result. One PrinterSettingConverter instance is shared by all binding and mapping code, so the
 * print_setting column holds exactly the string form that converter writes and parses.
 */
package printer.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fensaren.export_db.dao.PrinterDao;
import com.fensaren.export_db.entity.PrinterEntity;
import com.fensaren.export_db.entity.PrinterSetting;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

import converter.PrinterSettingConverter;

/**
 * Holds only final fields set once in the constructor; each method builds its own Callable that
 * captures its arguments, so no per-call state is kept on the instance.
 */
public final class PrinterDaoImpl implements PrinterDao {
  /**
   * Database that every adapter, shared statement and query is tied to; its beginTransaction and
   * endTransaction calls wrap each write.
   */
  public final RoomDatabase __db;

  /**
   * Insert-or-replace statement for whole PrinterEntity rows, used by insertPrinter.
   */
  public final EntityInsertionAdapter<PrinterEntity> __insertAdapterOfPrinterEntity;

  /**
   * Update of all seventeen columns matched on id; it binds eighteen parameters, the last being
   * the id again.
   */
  public final EntityDeletionOrUpdateAdapter<PrinterEntity> __updateAdapterOfPrinterEntity;

  /**
   * Shared delete keyed on both shop_id and sn; each use must pair acquire with release.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeletePrinterBySn;

  /**
   * Shared delete keyed on the row id alone.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeletePrinterById;

  /**
   * Converter used both to write print_setting as a string and to parse it back on every read; the
   * two directions have to stay inverse, or stored settings will not come back as the same
   * PrinterSetting.
   */
  public final PrinterSettingConverter printSettingConverter = new PrinterSettingConverter();

  /**
   * Each adapter and shared statement only supplies its SQL text through createQuery; Room
   * prepares the statement from that text when it is first needed.
   */
  public PrinterDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfPrinterEntity = new EntityInsertionAdapter<PrinterEntity>(__db) {
      @Override
      public String createQuery() {
        // Seventeen placeholders in column order, so bind must fill positions 1 to 17 in exactly
        // this order. With OR REPLACE, a row that collides on a unique or primary key is deleted
        // and the new one stored in its place, so inserting an entity whose id already exists
        // overwrites that printer.
        return "INSERT OR REPLACE INTO `printer` (`id`,`sn`,`name`,`device_name`,`shop_id`,`printer_type`,`printer_brand`,`printer_command_type`,`printer_mode`,`print_setting`,`print_width`,`feed_length`,`create_at`,`update_at`,`printer_resolution`,`resolution_manually`,`manually_width`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PrinterEntity value) {
        // A null id is bound as SQL NULL, which leaves the stored id to the table's own key rules;
        // a non-null Integer is widened to long.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        // Positions 2 to 9 are bound as strings with no null check, so these getters are expected
        // to return non-null values.
        stmt.bindString(2, value.getSn());
        stmt.bindString(3, value.getName());
        stmt.bindString(4, value.getDevice_name());
        stmt.bindString(5, value.getShop_id());
        stmt.bindString(6, value.getPrinter_type());
        stmt.bindString(7, value.getPrinter_brand());
        stmt.bindString(8, value.getPrinter_command_type());
        stmt.bindString(9, value.getPrinter_mode());
        // The setting object is flattened to a string by the shared converter before binding; the
        // read paths reverse this with stringToSetting.
        final String _tmp = printSettingConverter.settingToString(value.getPrint_setting());
        stmt.bindString(10, _tmp);
        // Widths, feed length and timestamps are bound as longs. On read, width and length come
        // back through getInt and the two timestamps through getLong.
        stmt.bindLong(11, value.getPrint_width());
        stmt.bindLong(12, value.getFeed_length());
        stmt.bindLong(13, value.getCreate_at());
        stmt.bindLong(14, value.getUpdate_at());
        // printer_resolution is nullable: null becomes SQL NULL instead of being passed to
        // bindString.
        if (value.getPrinterResolution() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPrinterResolution());
        }
        // The nullable Boolean is stored as 1, 0 or NULL. For example, Boolean.TRUE binds 1 and a
        // null flag binds NULL, which the readers turn back into null rather than false.
        final Integer _tmp_1 = value.isResolutionManually() == null ? null : value.isResolutionManually() ? 1 : 0;
        if (_tmp_1 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_1);
        }
        // manually_width keeps null distinct from zero by binding NULL.
        if (value.getManuallyWidth() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getManuallyWidth());
        }
      }
    };
    this.__updateAdapterOfPrinterEntity = new EntityDeletionOrUpdateAdapter<PrinterEntity>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, including id itself, and the eighteenth placeholder selects
        // the row by its id. OR ABORT makes a constraint violation fail this statement and undo
        // the changes it made.
        return "UPDATE OR ABORT `printer` SET `id` = ?,`sn` = ?,`name` = ?,`device_name` = ?,`shop_id` = ?,`printer_type` = ?,`printer_brand` = ?,`printer_command_type` = ?,`printer_mode` = ?,`print_setting` = ?,`print_width` = ?,`feed_length` = ?,`create_at` = ?,`update_at` = ?,`printer_resolution` = ?,`resolution_manually` = ?,`manually_width` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PrinterEntity value) {
        // Positions 1 to 17 repeat the insert binding exactly, so both statements store a given
        // entity the same way.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        stmt.bindString(2, value.getSn());
        stmt.bindString(3, value.getName());
        stmt.bindString(4, value.getDevice_name());
        stmt.bindString(5, value.getShop_id());
        stmt.bindString(6, value.getPrinter_type());
        stmt.bindString(7, value.getPrinter_brand());
        stmt.bindString(8, value.getPrinter_command_type());
        stmt.bindString(9, value.getPrinter_mode());
        final String _tmp = printSettingConverter.settingToString(value.getPrint_setting());
        stmt.bindString(10, _tmp);
        stmt.bindLong(11, value.getPrint_width());
        stmt.bindLong(12, value.getFeed_length());
        stmt.bindLong(13, value.getCreate_at());
        stmt.bindLong(14, value.getUpdate_at());
        if (value.getPrinterResolution() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPrinterResolution());
        }
        final Integer _tmp_1 = value.isResolutionManually() == null ? null : value.isResolutionManually() ? 1 : 0;
        if (_tmp_1 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_1);
        }
        if (value.getManuallyWidth() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getManuallyWidth());
        }
        // The id is bound a second time for the WHERE clause. With a null id the condition `id =
        // NULL` is never true, so no row is updated.
        if (value.getId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeletePrinterBySn = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Position 1 is shop_id and position 2 is sn, matching the bind order in
        // deletePrinterBySn.
        final String _query = "delete from printer where shop_id=? and sn=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePrinterById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches rows by id only, with no shop condition, unlike the sn variant.
        final String _query = "delete from printer where id=?";
        return _query;
      }
    };
  }

  // This DAO needs no type converters supplied from outside.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Runs the insert adapter inside an explicit transaction and resumes with Unit. If insert
   * throws, setTransactionSuccessful is skipped and endTransaction rolls the insert back.
   */
  @Override
  public Object insertPrinter(final PrinterEntity printer, Continuation<? super Unit> continuation) {
    // true routes the callable to Room's transaction executor rather than its query executor; the
    // transaction itself is opened inside call().
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertAdapterOfPrinterEntity.insert(printer);
          // Success is marked only after insert returns, which is what lets endTransaction commit;
          // without this call the work would be rolled back.
          __db.setTransactionSuccessful();
          // Unit.INSTANCE is the coroutine result for an operation that yields no value.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Removes the printer rows whose shop_id and sn both match. Zero matches is not an error, and
   * the affected-row count from executeUpdateDelete is discarded.
   */
  @Override
  public Object deletePrinterBySn(final String shopId, final String sn,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Borrows the shared statement. Binding happens before the transaction starts, and the
        // outer finally hands the statement back through release even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePrinterBySn.acquire();
        int _argIndex = 1;
        // Both positions are bound again on every call, so values left from an earlier use of the
        // shared statement are overwritten.
        _stmt.bindString(_argIndex, shopId);
        _argIndex = 2;
        _stmt.bindString(_argIndex, sn);
        try {
          // The transaction sits inside the acquire/release pair, so the statement is released
          // only after the transaction has ended.
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeletePrinterBySn.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Uses the same acquire, bind, transaction and release sequence as deletePrinterBySn, but keyed
   * on id alone; an id with no row deletes nothing.
   */
  @Override
  public Object deletePrinterById(final int id, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePrinterById.acquire();
        int _argIndex = 1;
        // The int id is widened to long for binding.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeletePrinterById.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Looks up one printer by shop_id and sn and resumes with it, or with null when no row matches.
   * If several rows match, only the first row the cursor yields is mapped, and with no ORDER BY
   * that choice is left to SQLite.
   */
  @Override
  public Object getPrinterBySn(final String shopId, final String sn,
      Continuation<? super PrinterEntity> continuation) {
    final String _sql = "select * from printer where shop_id=? and sn=?";
    // Takes a pooled query sized for two arguments. It is bound here, before execution, and
    // released in the callable's finally once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, shopId);
    _argIndex = 2;
    _statement.bindString(_argIndex, sn);
    // The cancellation signal is handed to CoroutinesRoom.execute together with the read.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: reads go to Room's query executor and are not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PrinterEntity>() {
      @Override
      public PrinterEntity call() throws Exception {
        // Opened directly on the database; closed in the finally before the pooled query is
        // released.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name once, before any row is read. The lookup throws
          // if the select * result lacks an expected column, so a dropped or renamed column fails
          // here rather than midway through mapping.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
          final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_id");
          final int _cursorIndexOfPrinterType = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_type");
          final int _cursorIndexOfPrinterBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_brand");
          final int _cursorIndexOfPrinterCommandType = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_command_type");
          final int _cursorIndexOfPrinterMode = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_mode");
          final int _cursorIndexOfPrintSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "print_setting");
          final int _cursorIndexOfPrintWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "print_width");
          final int _cursorIndexOfFeedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_length");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final int _cursorIndexOfPrinterResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_resolution");
          final int _cursorIndexOfResolutionManually = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution_manually");
          final int _cursorIndexOfManuallyWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "manually_width");
          final PrinterEntity _result;
          // moveToFirst returns false on an empty result, which gives null; otherwise only the
          // first row is mapped.
          if(_cursor.moveToFirst()) {
            final Integer _tmpId;
            // The id is kept as a null Integer when the column is NULL; otherwise getInt reads it
            // as a 32-bit int.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpSn;
            // Text columns sn through printer_mode are read straight into Strings, mirroring the
            // unconditional bindString calls on the write side.
            _tmpSn = _cursor.getString(_cursorIndexOfSn);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDevice_name;
            _tmpDevice_name = _cursor.getString(_cursorIndexOfDeviceName);
            final String _tmpShop_id;
            _tmpShop_id = _cursor.getString(_cursorIndexOfShopId);
            final String _tmpPrinter_type;
            _tmpPrinter_type = _cursor.getString(_cursorIndexOfPrinterType);
            final String _tmpPrinter_brand;
            _tmpPrinter_brand = _cursor.getString(_cursorIndexOfPrinterBrand);
            final String _tmpPrinter_command_type;
            _tmpPrinter_command_type = _cursor.getString(_cursorIndexOfPrinterCommandType);
            final String _tmpPrinter_mode;
            _tmpPrinter_mode = _cursor.getString(_cursorIndexOfPrinterMode);
            final PrinterSetting _tmpPrint_setting;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfPrintSetting);
            // The stored text is parsed back by the same converter that wrote it. A null result
            // aborts the read with IllegalStateException, so one unparsable row fails the whole
            // call.
            final PrinterSetting _tmp_2 = printSettingConverter.stringToSetting(_tmp_1);
            if (_tmp_2 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.fensaren.export_db.entity.PrinterSetting', but it was NULL.");
            } else {
              _tmpPrint_setting = _tmp_2;
            }
            final int _tmpPrint_width;
            // Width and feed length come back as int and the two timestamps as long, in the order
            // the constructor expects.
            _tmpPrint_width = _cursor.getInt(_cursorIndexOfPrintWidth);
            final int _tmpFeed_length;
            _tmpFeed_length = _cursor.getInt(_cursorIndexOfFeedLength);
            final long _tmpCreate_at;
            _tmpCreate_at = _cursor.getLong(_cursorIndexOfCreateAt);
            final long _tmpUpdate_at;
            _tmpUpdate_at = _cursor.getLong(_cursorIndexOfUpdateAt);
            final String _tmpPrinterResolution;
            // printer_resolution and manually_width are checked with isNull first, so NULL stays
            // null instead of becoming a default string or zero.
            if (_cursor.isNull(_cursorIndexOfPrinterResolution)) {
              _tmpPrinterResolution = null;
            } else {
              _tmpPrinterResolution = _cursor.getString(_cursorIndexOfPrinterResolution);
            }
            final Boolean _tmpResolutionManually;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfResolutionManually)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfResolutionManually);
            }
            // Any nonzero integer maps to true, zero to false and NULL to null. For example, a
            // stored 2 reads back as true, so the flag round-trips exactly only for values written
            // as 1 or 0.
            _tmpResolutionManually = _tmp_3 == null ? null : _tmp_3 != 0;
            final Integer _tmpManuallyWidth;
            if (_cursor.isNull(_cursorIndexOfManuallyWidth)) {
              _tmpManuallyWidth = null;
            } else {
              _tmpManuallyWidth = _cursor.getInt(_cursorIndexOfManuallyWidth);
            }
            // Arguments follow the table's column order, the same order the write adapters bind
            // in.
            _result = new PrinterEntity(_tmpId,_tmpSn,_tmpName,_tmpDevice_name,_tmpShop_id,_tmpPrinter_type,_tmpPrinter_brand,_tmpPrinter_command_type,_tmpPrinter_mode,_tmpPrint_setting,_tmpPrint_width,_tmpFeed_length,_tmpCreate_at,_tmpUpdate_at,_tmpPrinterResolution,_tmpResolutionManually,_tmpManuallyWidth);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Returns the query object to Room's pool; it must not be used after this.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Same single-row mapping as getPrinterBySn, but with one bound argument, the id widened to
   * long; resumes with null when no row has that id.
   */
  @Override
  public Object getPrinterById(final int id, Continuation<? super PrinterEntity> continuation) {
    final String _sql = "select * from printer where id=?";
    // Pooled query sized for exactly one argument, matching the single placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<PrinterEntity>() {
      @Override
      public PrinterEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
          final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_id");
          final int _cursorIndexOfPrinterType = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_type");
          final int _cursorIndexOfPrinterBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_brand");
          final int _cursorIndexOfPrinterCommandType = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_command_type");
          final int _cursorIndexOfPrinterMode = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_mode");
          final int _cursorIndexOfPrintSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "print_setting");
          final int _cursorIndexOfPrintWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "print_width");
          final int _cursorIndexOfFeedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_length");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final int _cursorIndexOfPrinterResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_resolution");
          final int _cursorIndexOfResolutionManually = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution_manually");
          final int _cursorIndexOfManuallyWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "manually_width");
          final PrinterEntity _result;
          if(_cursor.moveToFirst()) {
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpSn;
            _tmpSn = _cursor.getString(_cursorIndexOfSn);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDevice_name;
            _tmpDevice_name = _cursor.getString(_cursorIndexOfDeviceName);
            final String _tmpShop_id;
            _tmpShop_id = _cursor.getString(_cursorIndexOfShopId);
            final String _tmpPrinter_type;
            _tmpPrinter_type = _cursor.getString(_cursorIndexOfPrinterType);
            final String _tmpPrinter_brand;
            _tmpPrinter_brand = _cursor.getString(_cursorIndexOfPrinterBrand);
            final String _tmpPrinter_command_type;
            _tmpPrinter_command_type = _cursor.getString(_cursorIndexOfPrinterCommandType);
            final String _tmpPrinter_mode;
            _tmpPrinter_mode = _cursor.getString(_cursorIndexOfPrinterMode);
            final PrinterSetting _tmpPrint_setting;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfPrintSetting);
            // As in the sn lookup, a setting string the converter cannot turn into an object stops
            // the read with IllegalStateException.
            final PrinterSetting _tmp_1 = printSettingConverter.stringToSetting(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.fensaren.export_db.entity.PrinterSetting', but it was NULL.");
            } else {
              _tmpPrint_setting = _tmp_1;
            }
            final int _tmpPrint_width;
            _tmpPrint_width = _cursor.getInt(_cursorIndexOfPrintWidth);
            final int _tmpFeed_length;
            _tmpFeed_length = _cursor.getInt(_cursorIndexOfFeedLength);
            final long _tmpCreate_at;
            _tmpCreate_at = _cursor.getLong(_cursorIndexOfCreateAt);
            final long _tmpUpdate_at;
            _tmpUpdate_at = _cursor.getLong(_cursorIndexOfUpdateAt);
            final String _tmpPrinterResolution;
            if (_cursor.isNull(_cursorIndexOfPrinterResolution)) {
              _tmpPrinterResolution = null;
            } else {
              _tmpPrinterResolution = _cursor.getString(_cursorIndexOfPrinterResolution);
            }
            final Boolean _tmpResolutionManually;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfResolutionManually)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfResolutionManually);
            }
            // Same rule as the other readers: NULL stays null, 0 is false, and any other value is
            // true.
            _tmpResolutionManually = _tmp_2 == null ? null : _tmp_2 != 0;
            final Integer _tmpManuallyWidth;
            if (_cursor.isNull(_cursorIndexOfManuallyWidth)) {
              _tmpManuallyWidth = null;
            } else {
              _tmpManuallyWidth = _cursor.getInt(_cursorIndexOfManuallyWidth);
            }
            _result = new PrinterEntity(_tmpId,_tmpSn,_tmpName,_tmpDevice_name,_tmpShop_id,_tmpPrinter_type,_tmpPrinter_brand,_tmpPrinter_command_type,_tmpPrinter_mode,_tmpPrint_setting,_tmpPrint_width,_tmpFeed_length,_tmpCreate_at,_tmpUpdate_at,_tmpPrinterResolution,_tmpResolutionManually,_tmpManuallyWidth);
          } else {
            // An id with no row yields a null result rather than an exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Collects every printer of one shop, newest create_at first. A shop with no rows gives an empty
   * list, not null.
   */
  @Override
  public Object getPrintersByShopId(final String shopId,
      Continuation<? super List<PrinterEntity>> continuation) {
    // Rows with equal create_at have no secondary sort key, so their relative order is left to
    // SQLite.
    final String _sql = "select * from printer where shop_id=? order by create_at desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, shopId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PrinterEntity>>() {
      @Override
      public List<PrinterEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
          final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_id");
          final int _cursorIndexOfPrinterType = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_type");
          final int _cursorIndexOfPrinterBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_brand");
          final int _cursorIndexOfPrinterCommandType = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_command_type");
          final int _cursorIndexOfPrinterMode = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_mode");
          final int _cursorIndexOfPrintSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "print_setting");
          final int _cursorIndexOfPrintWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "print_width");
          final int _cursorIndexOfFeedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_length");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final int _cursorIndexOfPrinterResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_resolution");
          final int _cursorIndexOfResolutionManually = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution_manually");
          final int _cursorIndexOfManuallyWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "manually_width");
          // The list is presized to the cursor's row count, so the loop appends without regrowing;
          // for example, 3 matching rows allocate capacity 3.
          final List<PrinterEntity> _result = new ArrayList<PrinterEntity>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row once and stops
          // after the last.
          while(_cursor.moveToNext()) {
            final PrinterEntity _item;
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpSn;
            _tmpSn = _cursor.getString(_cursorIndexOfSn);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDevice_name;
            _tmpDevice_name = _cursor.getString(_cursorIndexOfDeviceName);
            final String _tmpShop_id;
            _tmpShop_id = _cursor.getString(_cursorIndexOfShopId);
            final String _tmpPrinter_type;
            _tmpPrinter_type = _cursor.getString(_cursorIndexOfPrinterType);
            final String _tmpPrinter_brand;
            _tmpPrinter_brand = _cursor.getString(_cursorIndexOfPrinterBrand);
            final String _tmpPrinter_command_type;
            _tmpPrinter_command_type = _cursor.getString(_cursorIndexOfPrinterCommandType);
            final String _tmpPrinter_mode;
            _tmpPrinter_mode = _cursor.getString(_cursorIndexOfPrinterMode);
            final PrinterSetting _tmpPrint_setting;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfPrintSetting);
            // A row whose setting cannot be parsed throws and discards the rows mapped so far, so
            // the method never returns a partial list.
            final PrinterSetting _tmp_1 = printSettingConverter.stringToSetting(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.fensaren.export_db.entity.PrinterSetting', but it was NULL.");
            } else {
              _tmpPrint_setting = _tmp_1;
            }
            final int _tmpPrint_width;
            _tmpPrint_width = _cursor.getInt(_cursorIndexOfPrintWidth);
            final int _tmpFeed_length;
            _tmpFeed_length = _cursor.getInt(_cursorIndexOfFeedLength);
            final long _tmpCreate_at;
            _tmpCreate_at = _cursor.getLong(_cursorIndexOfCreateAt);
            final long _tmpUpdate_at;
            _tmpUpdate_at = _cursor.getLong(_cursorIndexOfUpdateAt);
            final String _tmpPrinterResolution;
            if (_cursor.isNull(_cursorIndexOfPrinterResolution)) {
              _tmpPrinterResolution = null;
            } else {
              _tmpPrinterResolution = _cursor.getString(_cursorIndexOfPrinterResolution);
            }
            final Boolean _tmpResolutionManually;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfResolutionManually)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfResolutionManually);
            }
            _tmpResolutionManually = _tmp_2 == null ? null : _tmp_2 != 0;
            final Integer _tmpManuallyWidth;
            if (_cursor.isNull(_cursorIndexOfManuallyWidth)) {
              _tmpManuallyWidth = null;
            } else {
              _tmpManuallyWidth = _cursor.getInt(_cursorIndexOfManuallyWidth);
            }
            _item = new PrinterEntity(_tmpId,_tmpSn,_tmpName,_tmpDevice_name,_tmpShop_id,_tmpPrinter_type,_tmpPrinter_brand,_tmpPrinter_command_type,_tmpPrinter_mode,_tmpPrint_setting,_tmpPrint_width,_tmpFeed_length,_tmpCreate_at,_tmpUpdate_at,_tmpPrinterResolution,_tmpResolutionManually,_tmpManuallyWidth);
            // Rows are appended in cursor order, which keeps the query's descending create_at
            // order.
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the query released whether mapping finished or threw.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Filters one shop's printers by printer_command_type, newest first. Both arguments must match
   * exactly, and no match returns an empty list.
   */
  @Override
  public Object getPrinterByCommandType(final String shopId, final String cmdType,
      Continuation<? super List<PrinterEntity>> continuation) {
    final String _sql = "select * from printer where shop_id=? and printer_command_type=? order by create_at desc";
    // Two arguments: shop_id at position 1 and the command type at position 2, in the same order
    // as the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, shopId);
    _argIndex = 2;
    _statement.bindString(_argIndex, cmdType);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PrinterEntity>>() {
      @Override
      public List<PrinterEntity> call() throws Exception {
        // Each row below is mapped exactly as in getPrintersByShopId.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
          final int _cursorIndexOfShopId = CursorUtil.getColumnIndexOrThrow(_cursor, "shop_id");
          final int _cursorIndexOfPrinterType = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_type");
          final int _cursorIndexOfPrinterBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_brand");
          final int _cursorIndexOfPrinterCommandType = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_command_type");
          final int _cursorIndexOfPrinterMode = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_mode");
          final int _cursorIndexOfPrintSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "print_setting");
          final int _cursorIndexOfPrintWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "print_width");
          final int _cursorIndexOfFeedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "feed_length");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
          final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
          final int _cursorIndexOfPrinterResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "printer_resolution");
          final int _cursorIndexOfResolutionManually = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution_manually");
          final int _cursorIndexOfManuallyWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "manually_width");
          final List<PrinterEntity> _result = new ArrayList<PrinterEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PrinterEntity _item;
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpSn;
            _tmpSn = _cursor.getString(_cursorIndexOfSn);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDevice_name;
            _tmpDevice_name = _cursor.getString(_cursorIndexOfDeviceName);
            final String _tmpShop_id;
            _tmpShop_id = _cursor.getString(_cursorIndexOfShopId);
            final String _tmpPrinter_type;
            _tmpPrinter_type = _cursor.getString(_cursorIndexOfPrinterType);
            final String _tmpPrinter_brand;
            _tmpPrinter_brand = _cursor.getString(_cursorIndexOfPrinterBrand);
            final String _tmpPrinter_command_type;
            _tmpPrinter_command_type = _cursor.getString(_cursorIndexOfPrinterCommandType);
            final String _tmpPrinter_mode;
            _tmpPrinter_mode = _cursor.getString(_cursorIndexOfPrinterMode);
            final PrinterSetting _tmpPrint_setting;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfPrintSetting);
            // Any unparsable setting aborts the whole list, as in the other readers.
            final PrinterSetting _tmp_1 = printSettingConverter.stringToSetting(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'com.fensaren.export_db.entity.PrinterSetting', but it was NULL.");
            } else {
              _tmpPrint_setting = _tmp_1;
            }
            final int _tmpPrint_width;
            _tmpPrint_width = _cursor.getInt(_cursorIndexOfPrintWidth);
            final int _tmpFeed_length;
            _tmpFeed_length = _cursor.getInt(_cursorIndexOfFeedLength);
            final long _tmpCreate_at;
            _tmpCreate_at = _cursor.getLong(_cursorIndexOfCreateAt);
            final long _tmpUpdate_at;
            _tmpUpdate_at = _cursor.getLong(_cursorIndexOfUpdateAt);
            final String _tmpPrinterResolution;
            if (_cursor.isNull(_cursorIndexOfPrinterResolution)) {
              _tmpPrinterResolution = null;
            } else {
              _tmpPrinterResolution = _cursor.getString(_cursorIndexOfPrinterResolution);
            }
            final Boolean _tmpResolutionManually;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfResolutionManually)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfResolutionManually);
            }
            _tmpResolutionManually = _tmp_2 == null ? null : _tmp_2 != 0;
            final Integer _tmpManuallyWidth;
            if (_cursor.isNull(_cursorIndexOfManuallyWidth)) {
              _tmpManuallyWidth = null;
            } else {
              _tmpManuallyWidth = _cursor.getInt(_cursorIndexOfManuallyWidth);
            }
            // Each row becomes its own PrinterEntity; no entity is reused between rows.
            _item = new PrinterEntity(_tmpId,_tmpSn,_tmpName,_tmpDevice_name,_tmpShop_id,_tmpPrinter_type,_tmpPrinter_brand,_tmpPrinter_command_type,_tmpPrinter_mode,_tmpPrint_setting,_tmpPrint_width,_tmpFeed_length,_tmpCreate_at,_tmpUpdate_at,_tmpPrinterResolution,_tmpResolutionManually,_tmpManuallyWidth);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed first and the pooled query released after it, on success and on
          // failure alike.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }
}
