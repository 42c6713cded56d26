package app.shop;

import com.fensaren.data.shop.request.ExperienceModeApi;

import dagger.internal.Factory;

import checks.NullChecks;

public abstract class ExperienceModeApiFactory implements Factory<ExperienceModeApi> {

   public static ExperienceModeApi provideExperienceModeApi(ShopApiModule instance) {
      // Static provider with no factory instance. The module's result passes through checkNotNull.
      return (ExperienceModeApi) NullChecks.checkNotNull(instance.provideExperienceModeApi());
   }
}
