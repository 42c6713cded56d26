/*
 * Keeps the RoomDatabase passed to its constructor and reports that it requires no type
 * converters.
 */
package daoimpl;

import androidx.room.RoomDatabase;

import com.fensaren.export_db.dao.NewDishCategoryDao;

import java.util.Collections;
import java.util.List;

/** Room's implementation of NewDishCategoryDao, which declares no queries. */
public final class NewDishCategoryDaoImpl implements NewDishCategoryDao {
  public final RoomDatabase __db;

  public NewDishCategoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Returns an empty list, so this DAO needs no converter classes to be supplied.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
