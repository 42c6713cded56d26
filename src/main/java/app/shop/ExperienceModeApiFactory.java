/*
 * Dagger provider for ExperienceModeApi. It delegates to ShopApiModule and fails through
 * Preconditions.checkNotNull if the module returns null.
 */
package app.shop;

import com.fensaren.data.shop.request.ExperienceModeApi;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public abstract class ExperienceModeApiFactory implements Factory<ExperienceModeApi> {

   public static ExperienceModeApi provideExperienceModeApi(ShopApiModule instance) {
      return (ExperienceModeApi) Preconditions.checkNotNull(instance.provideExperienceModeApi());
   }
}
