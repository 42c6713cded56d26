/*
 * Wraps a success flag, optional errors, an open status and operational hours for
 * IDeliveryBaseModel.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel

data class OpenStatusModel (
    var success: Boolean = true,

    var errors: MutableList<GoFoodErrorModel>? = null,

    var open_status: OpenStatus? = OpenStatus(),

    var operational_hours: OperationalHours? = OperationalHours()
): IDeliveryBaseModel<Any?>{
    override fun success() = success

    /**
     * Always null; the status data lives in open_status and operational_hours instead.
     */
    override fun getResultData(): Any? = null
}
