package app.subscription;

import com.fensaren.data.subscription.request.SubscriptionApi;

import dagger.internal.Factory;

import checks.NullChecks;

public abstract class SubscriptionApiFactory implements Factory {
   public static SubscriptionApi provideSubscriptionApi(SubscriptionApiProvider provider) {
      // The provider's result goes through NullChecks.checkNotNull; each call creates a new proxy.
      return (SubscriptionApi) NullChecks.checkNotNull(provider.subscriptionApi());
   }
}
