package app.subscription;

import com.fensaren.data.subscription.request.SubscriptionApi;

import net.api.ApiConfig;

public final class SubscriptionApiProvider {
   /**
    * Uses net.api ApiConfig's getRetrofit, not the checkout ApiConfig. A new proxy is made per
    * call.
    */
   public final SubscriptionApi subscriptionApi() {
      return (SubscriptionApi) ApiConfig.INSTANCE.getRetrofit().create(SubscriptionApi.class);
   }
}
