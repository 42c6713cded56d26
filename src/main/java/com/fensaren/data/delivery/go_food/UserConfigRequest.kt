/*
 * Returns the API's userConfig result directly, taking no parameters and no cached UUID.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.UserConfigModel

suspend fun userConfigRequest() : UserConfigModel? {
    val goFoodApi = GoFoodRepository.getGoFoodApi()
    return goFoodApi.userConfig()
}
