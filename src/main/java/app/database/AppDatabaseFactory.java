/*
 * Supplies the app's AppDatabase by asking DatabaseModule to build it from a Context, so a null
 * result from the module fails fast.
 */
package app.database;

import android.content.Context;

import com.fensaren.export_db.AppDatabase;
import com.fensaren.export_db.DatabaseModule;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

/**
 * Being abstract, the class cannot be created itself; it is used through its static method.
 */
public abstract class AppDatabaseFactory implements Factory<AppDatabase> {

   public static AppDatabase provideAppDatabase(DatabaseModule instance, Context context) {
      // Static provider. The module's result passes through checkNotNull before use.
      return Preconditions.checkNotNull(instance.provideAppDatabase(context));
   }
}
