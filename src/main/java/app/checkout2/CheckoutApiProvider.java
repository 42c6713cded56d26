/*
 * Creates Retrofit proxies for CheckoutApi and GhlPayApi from ApiConfig's API and pay Retrofit
 * clients, building a new proxy on each call.
 */
package app.checkout2;

import com.fensaren.data.checkout.request.CheckoutApi;
import com.fensaren.data.checkout.request.GhlPayApi;

import com.fensaren.project_common.net.ApiConfig;

public final class CheckoutApiProvider {
   public final CheckoutApi checkoutApi() {
      return ApiConfig.INSTANCE.getApiRetrofit().create(CheckoutApi.class);
   }

   public final GhlPayApi ghlPayApi() {
      return ApiConfig.INSTANCE.getPayRetrofit().create(GhlPayApi.class);
   }
}
