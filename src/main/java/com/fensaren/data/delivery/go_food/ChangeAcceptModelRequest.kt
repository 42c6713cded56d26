/*
 * Passes the params map to merchantOperate together with the user UUID read from GoFoodCache,
 * returning OpenCloseModel or null.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OpenCloseModel

suspend fun changeAcceptModelRequest(params: Map<String, Any>) : OpenCloseModel? {
    val goFoodApi = GoFoodRepository.getGoFoodApi()
    // Despite its name, status holds the user UUID from GoFoodCache.
    val status = GoFoodCache.getUserUuid()
    return goFoodApi.merchantOperate(status,params)
}
