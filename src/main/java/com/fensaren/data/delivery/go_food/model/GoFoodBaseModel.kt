/*
 * Generic GoFood response envelope that exposes data and the success flag through
 * IDeliveryBaseModel; errors holds any error entries and is not read here.
 */
package com.fensaren.data.delivery.go_food.model

import com.fensaren.data.delivery.common.net.model.IDeliveryBaseModel

open class GoFoodBaseModel<T>(
    var data: T? = null,
    var success: Boolean = false,
    var errors: List<GoFoodErrorModel>? = null
) : IDeliveryBaseModel<T> {

    override fun getResultData(): T? {
        return data
    }

    override fun success(): Boolean {
        return success
    }

}
