/*
 * Delivery response model that reports success from action_name and returns no result data.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel

data class PreparedModel(
    var action_name: String? = null,
    var timestamp: Long? = 0
) : IDeliveryBaseModel<Any> {
    override fun success(): Boolean {
        // A null or empty name counts as failure.
        return action_name?.isNotEmpty() == true
    }

    override fun getResultData(): Any? = null

}
