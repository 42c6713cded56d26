package app.subscription;

import com.fensaren.data.subscription.request.SubscriptionApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class SubscriptionApiFactory implements Factory {
   public static SubscriptionApi provideSubscriptionApi(SubscriptionApiProvider provider) {
      // The provider's result goes through Preconditions.checkNotNull; each call creates a new proxy.
      return (SubscriptionApi) Preconditions.checkNotNull(provider.subscriptionApi());
   }
}
