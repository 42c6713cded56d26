package app.checkout2;

import com.fensaren.data.checkout.request.GhlPayApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class GhlPayApiFactory implements Factory {
   public static GhlPayApi provideGhlPayApi(CheckoutApiProvider provider) {
      // The provider's result is passed through Preconditions.checkNotNull; a new proxy is made per
      // call.
      return Preconditions.checkNotNull(provider.ghlPayApi());
   }
}
