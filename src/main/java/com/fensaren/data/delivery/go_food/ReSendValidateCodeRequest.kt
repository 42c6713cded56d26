/*
 * Passes params straight to the API's reSendValidateCode and returns its GoFoodBaseModel, with no
 * cached UUID and no dispatcher switch.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.GoFoodBaseModel
import com.fensaren.data.delivery.go_food.model.GoFoodValidateModel

/**
 * 获取验证码
 */
suspend fun reSendValidateCodeRequest(params: Map<String,Any>): GoFoodBaseModel<GoFoodValidateModel>?{
    val goFoodApi = GoFoodRepository.getGoFoodApi()
    return goFoodApi.reSendValidateCode(params)
}
