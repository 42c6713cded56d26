/*
 * Queries the API's openStatus with the user UUID read from GoFoodCache and returns the nullable
 * OpenStatusModel.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.OpenStatusModel

suspend fun openStatusRequest() : OpenStatusModel? {
    val goFoodApi = GoFoodRepository.getGoFoodApi()
    val status = GoFoodCache.getUserUuid()
    return goFoodApi.openStatus(status)
}
