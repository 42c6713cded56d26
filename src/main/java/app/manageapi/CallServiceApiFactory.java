/*
 * Gives out the CallServiceApi made by ManageApiModule, a new proxy on each call; checkNotNull
 * throws NullPointerException when the module returns null.
 */
package app.manageapi;

import com.fensaren.data.manage.request.CallServiceApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class CallServiceApiFactory implements Factory<CallServiceApi> {

   public static CallServiceApi provideCallServiceApi(ManageApiModule instance) {
      return Preconditions.checkNotNull(instance.provideCallServiceApi());
   }
}
