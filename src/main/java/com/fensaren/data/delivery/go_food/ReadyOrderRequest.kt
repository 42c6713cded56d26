/*
 * Sends an order's id and params to one of two API calls, chosen by isDelivery.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.PreparedModel

suspend fun readyOrderRequest(
    isDelivery: Boolean,
    orderId: String,
    params: Map<String, Any>,
): PreparedModel? {
    // True uses preparedOrderDelivery and false uses preparedOrder; both return PreparedModel or
    // null.
    return if (isDelivery) {
        GoFoodRepository.getGoFoodApi().preparedOrderDelivery(
            orderId = orderId,
            params = params,
        )
    } else {
        GoFoodRepository.getGoFoodApi().preparedOrder(
            orderId = orderId,
            params = params
        )
    }
}
