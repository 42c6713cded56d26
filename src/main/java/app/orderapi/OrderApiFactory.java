/*
 * Hands out the OrderApi that OrderApiModule builds afresh each call; checkNotNull throws
 * NullPointerException if that result is null.
 */
package app.orderapi;

import com.fensaren.data.order.request.OrderApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class OrderApiFactory implements Factory<OrderApi> {

   public static OrderApi provideOrderApi(OrderApiModule instance) {
      return Preconditions.checkNotNull(instance.provideOrderApi());
   }
}
