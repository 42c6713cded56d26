/*
 * Holds a success flag, an optional error list and a force_close flag, exposed through
 * IDeliveryBaseModel.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel

data class OpenCloseModel (
    var success: Boolean = true,

    var errors: MutableList<GoFoodErrorModel>? = null,

    var force_close: Boolean? = false
): IDeliveryBaseModel<Any?>{
    override fun success() = success

    /**
     * Always null, so all response data stays in this class's own fields.
     */
    override fun getResultData(): Any? = null
}
