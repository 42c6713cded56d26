/*
 * Calls merchantOperate with the params map and the user UUID from GoFoodCache, using named
 * arguments, and returns OpenCloseModel or null.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OpenCloseModel

suspend fun closeOrOpenShopRequest(params: Map<String, Any>) : OpenCloseModel?{
    val goFoodApi = GoFoodRepository.getGoFoodApi()
    val status = GoFoodCache.getUserUuid()
    return goFoodApi.merchantOperate(params = params, uuid = status)
}
