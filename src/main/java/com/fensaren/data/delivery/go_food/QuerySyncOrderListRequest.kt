/*
 * Runs queryUpdateOrderListJob with the params on Dispatchers.IO, suspending until it yields a
 * nullable BaseModel of OrderListPushModel.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OrderListPushModel
import com.fensaren.project_common.model.BaseModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun querySyncOrderListRequest(params: Map<String, Any>): BaseModel<OrderListPushModel>? {
    return withContext(Dispatchers.IO) { queryUpdateOrderListJob(params = params) }
}
