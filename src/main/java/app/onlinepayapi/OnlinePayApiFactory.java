/*
 * Hands the OnlinePayApi built by OnlinePayApiModule to the caller, a new proxy each time;
 * checkNotNull throws NullPointerException on null.
 */
package app.onlinepayapi;

import com.fensaren.data.online_pay.request.OnlinePayApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class OnlinePayApiFactory implements Factory<OnlinePayApi> {

   public static OnlinePayApi provideOnlinePayApi(OnlinePayApiModule instance) {
      return Preconditions.checkNotNull(instance.provideOnlinePayApi());
   }
}
