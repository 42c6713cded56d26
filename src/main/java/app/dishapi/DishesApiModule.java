package app.dishapi;

import com.fensaren.data.dish.request.DishesApi;
import com.fensaren.project_common.net.ApiConfig;

/**
 * Makes DishesApi on the shared ApiConfig client.
 * Each call makes a new proxy; nothing is cached here.
 */
public final class DishesApiModule {

    public final DishesApi provideDishesApi() {
        return ApiConfig.INSTANCE.getApiRetrofit().create(DishesApi.class);
    }
}
