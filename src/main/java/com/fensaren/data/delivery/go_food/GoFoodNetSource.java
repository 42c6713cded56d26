/*
 * Supplies the GoFood delivery API: the static helper defers to the instance method, which builds
 * GoFoodApi from ApiConfig's Retrofit, so an override of getGoFoodApi also changes the static
 * helper's result.
 */
package com.fensaren.data.delivery.go_food;

import com.fensaren.data.delivery.common.net.DeliveryNetSource;
import com.fensaren.project_common.net.ApiConfig;

public abstract class GoFoodNetSource implements DeliveryNetSource {

    /**
     * A null argument throws NullPointerException.
     */
    public static final GoFoodApi getGoFoodApi(GoFoodNetSource goFoodNetSource) {
        return goFoodNetSource.getGoFoodApi();
    }

    /** The one GoFood source of the app. */
    public static GoFoodNetSource getInstance() {
        return GoFoodRepository.INSTANCE;
    }

    public GoFoodApi getGoFoodApi() {
        return ApiConfig.INSTANCE.getApiRetrofit().create(GoFoodApi.class);
    }
}
