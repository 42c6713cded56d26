/*
 * Dagger provider for ShopApi that delegates to ShopApiModule and rejects a null result.
 */
package app.shop;

import com.fensaren.data.shop.request.ShopApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class ShopApiFactory implements Factory<ShopApi> {

   public static ShopApi provideShopApi(ShopApiModule instance) {
      return (ShopApi) Preconditions.checkNotNull(instance.provideShopApi());
   }
}
