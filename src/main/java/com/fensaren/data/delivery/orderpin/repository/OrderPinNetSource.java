/*
 * Builds a DeliveryApi from the Retrofit instance held by ApiConfig for any OrderPinNetSource; the
 * passed source is not read.
 */
package com.fensaren.data.delivery.orderpin.repository;

import com.fensaren.data.delivery.orderpin.request.DeliveryApi;
import com.fensaren.project_common.net.ApiConfig;
import com.fensaren.project_common.net.NetSource;

public abstract class OrderPinNetSource implements NetSource {
    public static final DeliveryApi getDeliveryApi(OrderPinNetSource orderPinNetSource) {
        return ApiConfig.INSTANCE.getApiRetrofit().create(DeliveryApi.class);
    }

}
