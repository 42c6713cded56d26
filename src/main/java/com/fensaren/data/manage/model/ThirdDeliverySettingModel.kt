/*
 * Wraps a nullable service status string, with constants naming its activated and closed values.
 */
package com.fensaren.data.manage.model

const val third_delivery_setting_service_status_activated = "activated"//激活
const val third_delivery_setting_service_status_closed = "closed"//关闭
data class ThirdDeliverySettingModel(
    val service_status: String?
)
