/*
 * Posts one order's detail to the backend through the shared API instance.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.project_common.model.BaseModel

suspend fun pushOrderDetailJob(params: Map<String, Any>): BaseModel<Any>? {
    return GoFoodNetSource.getInstance().goFoodApi.pushOrderDetail(params)
}
