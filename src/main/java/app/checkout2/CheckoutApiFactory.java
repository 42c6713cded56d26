package app.checkout2;

import com.fensaren.data.checkout.request.CheckoutApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class CheckoutApiFactory implements Factory {
   public static CheckoutApi provideCheckoutApi(CheckoutApiProvider provider) {
      // The provider's result is passed through Preconditions.checkNotNull; a new proxy is made per
      // call.
      return Preconditions.checkNotNull(provider.checkoutApi());
   }
}
