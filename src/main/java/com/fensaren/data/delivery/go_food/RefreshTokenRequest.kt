/*
 * Hands params unchanged to the API's refreshToken call and returns its nullable
 * GoFoodCheckValidateModel, without reading GoFoodCache.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.GoFoodCheckValidateModel

/**
 * 刷新token
 */
suspend fun refreshTokenRequest(params: Map<String,Any>): GoFoodCheckValidateModel<Any>?{
    val goFoodApi = GoFoodRepository.getGoFoodApi()
    return goFoodApi.refreshToken(params)
}
