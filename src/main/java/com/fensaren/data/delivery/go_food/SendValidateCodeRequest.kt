/*
 * Passes params to the API's sendValidateCode; reSendValidateCodeRequest is identical except that
 * it calls reSendValidateCode.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.data.delivery.go_food.model.GoFoodBaseModel
import com.fensaren.data.delivery.go_food.model.GoFoodValidateModel

/**
 * 获取验证码
 */
suspend fun sendValidateCodeRequest(params: Map<String,Any>): GoFoodBaseModel<GoFoodValidateModel>?{
    val goFoodApi = GoFoodRepository.getGoFoodApi()
    return goFoodApi.sendValidateCode(params)
}
