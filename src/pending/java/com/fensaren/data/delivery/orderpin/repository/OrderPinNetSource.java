package com.fensaren.data.delivery.orderpin.repository;

import com.fensaren.data.delivery.orderpin.request.DeliveryApi;
import com.fensaren.project_common.net.NetSource;

/**
 * Abstract; concrete order pin network sources extend it to satisfy NetSource.
 */
public abstract class OrderPinNetSource implements NetSource {
    // Always throws a NullPointerException.
    public static final DeliveryApi getDeliveryApi(OrderPinNetSource orderPinNetSource) {
        throw null;
    }

}
