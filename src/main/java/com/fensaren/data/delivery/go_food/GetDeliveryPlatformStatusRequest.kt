package com.fensaren.data.delivery.go_food

import app.common.AppConfig
import com.fensaren.data.delivery.go_food.model.DeliveryPlatformStatusModel
import com.fensaren.project_common.model.BaseModel

/**
 * 获取platform状态列表
 */
suspend fun getDeliveryPlatformStatusRequest(): BaseModel<DeliveryPlatformStatusModel>? {
  val goFoodApi = GoFoodRepository.getGoFoodApi()
    // The region always comes from AppConfig.regionOrDefault; callers cannot pass one.
    return goFoodApi.getDeliveryPlatformStatus(AppConfig.regionOrDefault)
}
