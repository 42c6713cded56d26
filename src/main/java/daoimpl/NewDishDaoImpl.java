/*
 * Stores the RoomDatabase it is constructed with and lists no type converters as required.
 */
package daoimpl;

import androidx.room.RoomDatabase;

import com.fensaren.export_db.dao.NewDishDao;

import java.util.Collections;
import java.util.List;

/** Room's implementation of NewDishDao, which declares no queries. */
public final class NewDishDaoImpl implements NewDishDao {
  public final RoomDatabase __db;

  public NewDishDaoImpl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Always empty, so this DAO depends on no converter classes.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
