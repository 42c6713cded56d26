/*
 * Builds the two shop-related API interfaces as proxies from the shared Retrofit instance in
 * ApiConfig. Each call to either method creates a new proxy, and the module keeps no state.
 */
package app.shop;

import com.fensaren.data.shop.request.ExperienceModeApi;
import com.fensaren.data.shop.request.ShopApi;
import com.fensaren.project_common.net.ApiConfig;

public final class ShopApiModule {

    public final ExperienceModeApi provideExperienceModeApi() {
        Object api = ApiConfig.INSTANCE.getApiRetrofit().create(ExperienceModeApi.class);
        return (ExperienceModeApi)api;
    }
    public final ShopApi provideShopApi()  {
        Object api = ApiConfig.INSTANCE.getApiRetrofit().create(ShopApi.class);
        return (ShopApi)api;
    }
}
