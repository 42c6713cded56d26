/*
 * Gives out the LoginApi built by LoginApiModule, a new proxy each call; a null result makes
 * checkNotNull throw NullPointerException.
 */
package app.loginapi;

import com.fensaren.data.login.request.LoginApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class LoginApiFactory implements Factory<LoginApi> {

   public static LoginApi provideLoginApi(LoginApiModule instance) {
      return Preconditions.checkNotNull(instance.provideLoginApi());
   }
}
