package app.database;

import com.fensaren.export_db.AppDatabase;
import com.fensaren.export_db.DatabaseModule;
import com.fensaren.export_db.dao.PrinterDao;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class PrinterDaoProvider implements Factory<PrinterDao> {

   public static PrinterDao providePrinterDao(DatabaseModule instance, AppDatabase appDatabase) {
      // Static provider. The DAO comes from the database passed in; checkNotNull guards the result.
      return Preconditions.checkNotNull(instance.providePrinterDao(appDatabase));
   }
}
