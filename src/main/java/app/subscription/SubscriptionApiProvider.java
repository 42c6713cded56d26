package app.subscription;

import com.fensaren.data.subscription.request.SubscriptionApi;

import com.fensaren.project_common.net.ApiConfig;

public final class SubscriptionApiProvider {
   /**
    * Uses the shared ApiConfig client. A new proxy is made per call.
    */
   public final SubscriptionApi subscriptionApi() {
      return (SubscriptionApi) ApiConfig.INSTANCE.getApiRetrofit().create(SubscriptionApi.class);
   }
}
