/*
 * Returns the API's merchantConfig result directly, taking no arguments and adding no cached UUID.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.MerchantConfigModel

suspend fun merchantConfigRequest() : MerchantConfigModel? {
    val goFoodApi = GoFoodRepository.getGoFoodApi()
    return goFoodApi.merchantConfig()
}
