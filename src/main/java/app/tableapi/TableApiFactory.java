/*
 * Dagger's static provider of TableApi, taken from TableApiModule.
 */
package app.tableapi;

import com.fensaren.data.table.request.TableApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class TableApiFactory implements Factory<TableApi> {

   public static TableApi provideTableApi(TableApiModule instance) {
      // A null from the module throws here; each call gets a new proxy.
      return Preconditions.checkNotNull(instance.provideTableApi());
   }
}
