/*
 * Bundles a merchant, a status and a user, and judges success by the merchant id alone; it
 * supplies no result data.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel

data class UserConfigModel(
    var merchant:           Merchant?               = Merchant(),
    var status:             String?                 = "",
    var user:               User?                   = User()
): IDeliveryBaseModel<Any> {
    override fun getResultData(): Any? = null
    override fun success(): Boolean {
        val merchantId = merchant?.id
        // A null merchant, a null id or an empty id all fall through to false, and status is never
        // checked.
        if (merchantId?.isNotEmpty() == true) return true
        return false
    }
}
