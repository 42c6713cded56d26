/*
 * Posts driver timing to the backend and returns null on an empty body.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.project_common.model.BaseModel

suspend fun pushDriverTimeJob(params: Map<String, Any>): BaseModel<Any>? {
    return GoFoodNetSource.getInstance().goFoodApi.pushDriverTime(params)
}
