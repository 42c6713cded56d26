/*
 * Dagger provider for ChangeScheduleApi that takes the instance from ChangeScheduleModule and
 * rejects a null result through Preconditions.checkNotNull.
 */
package app.schedule;

import com.fensaren.data.change_schedule.ChangeScheduleApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class ChangeScheduleApiFactory implements Factory<ChangeScheduleApi> {

   public static ChangeScheduleApi provideApi(ChangeScheduleModule instance) {
      return Preconditions.checkNotNull(instance.createApi());
   }
}
