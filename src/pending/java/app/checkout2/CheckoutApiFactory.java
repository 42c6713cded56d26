package app.checkout2;

import com.fensaren.data.checkout.request.CheckoutApi;

import dagger.internal.Factory;

import checks.NullChecks;

public abstract class CheckoutApiFactory implements Factory {
   public static CheckoutApi provideCheckoutApi(CheckoutApiProvider provider) {
      // The provider's result is passed through NullChecks.checkNotNull; a new proxy is made per
      // call.
      return (CheckoutApi) NullChecks.checkNotNull(provider.checkoutApi());
   }
}
