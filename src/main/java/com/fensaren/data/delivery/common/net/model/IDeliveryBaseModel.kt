package com.fensaren.data.delivery.common.net.model

/** A delivery platform's own response envelope: whether the call succeeded and its data. */
interface IDeliveryBaseModel<T> {
    fun success(): Boolean

    fun getResultData(): T?
}
