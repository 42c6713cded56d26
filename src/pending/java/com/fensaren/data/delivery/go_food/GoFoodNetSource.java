package com.fensaren.data.delivery.go_food;

import com.fensaren.data.delivery.common.net.DeliveryNetSource;

/**
 * Abstract; concrete sources extend it to satisfy DeliveryNetSource, not NetSource directly.
 */
public abstract class GoFoodNetSource implements DeliveryNetSource {

    // Always throws a NullPointerException.
    public static final GoFoodApi getGoFoodApi(GoFoodNetSource goFoodNetSource) {
        throw null;
    }
}
