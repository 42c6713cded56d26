/*
 * Reject response model; success() returns the stored success flag as is.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel

data class RejectModel(
    var success: Boolean = false,
    var code: Int = 0
) : IDeliveryBaseModel<Any> {
    override fun success(): Boolean {
        return success
    }

    /**
     * Carries no result data, so this is always null.
     */
    override fun getResultData(): Any? = null
}
