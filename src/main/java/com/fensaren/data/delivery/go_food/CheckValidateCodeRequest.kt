/*
 * Forwards params unchanged to the API's checkValidateCode call and returns its nullable
 * GoFoodCheckValidateModel result.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.GoFoodCheckValidateModel

suspend fun checkValidateCodeRequest(params: Map<String,Any>):GoFoodCheckValidateModel<Any>?{
   val goFoodApi = GoFoodRepository.getGoFoodApi()
    return goFoodApi.checkValidateCode(params)
}
