/*
 * Dagger's static provider of UserApi, taken from UserApiModule.
 */
package app.userapi;

import com.fensaren.data.user.request.UserApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class UserApiProvider implements Factory<UserApi> {

   public static UserApi provideUserApi(UserApiModule instance) {
      // A null from the module throws here; each call gets a new proxy.
      return Preconditions.checkNotNull(instance.provideUserApi());
   }
}
