/*
 * Wraps the shop id, order type and raw result into a map and runs pushOrderListJob on
 * Dispatchers.IO.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.data.delivery.go_food.model.OrderType
import com.fensaren.project_common.model.BaseModel
import kotlinx.coroutines.Dispatchers
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext

suspend fun pushOrderList(
    shopId: String,
    orderType: OrderType,
    result: Ref.ObjectRef<Any?>,
): BaseModel<OrderListPushModel>? {
    // Only COMPLETED sends data_type history and any other type sends normal; origin_data takes
    // result.element as it is at this moment.
    val params = mapOf(
        "shop_id" to shopId,
        "data_type" to if (orderType == OrderType.COMPLETED) {
            "history"
        } else {
            "normal"
        },
        "origin_data" to result.element
    )
    return withContext(Dispatchers.IO) { pushOrderListJob(params = params) }
}
