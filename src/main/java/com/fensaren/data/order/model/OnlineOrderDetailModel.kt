/*
 * Describes one online order as a flat data record, with nullable fields for parts that may be
 * absent and constants naming who placed it.
 */
package com.fensaren.data.order.model

import com.fensaren.data.delivery.common.model.BookingPickUpModel
import com.fensaren.data.delivery.common.model.CustomerModel

data class OnlineOrderDetailModel(
    val cancel_by: String?,
    val customer: CustomerModel?,
    val cutlery: CutleryModel?,
    val delivery_method: String,
    val dishes_item_info: DishesItemInfoModel?,
    val driver: DriverModel?,
    val fare: FareModel,
    val meal_number: String,
    val order_id: String,
    val platform: String,
    val platform_name: String?,
    val platform_order_id: String,
    val remark: String?,
    val status: String,
    val times: TimesModel,
    val booking_code: String?,
    val platform_merchant_name: String?,
    val booking_pick_up_at: BookingPickUpModel?,
    val payment: PaymentModel?,
    val order_by: String?,
    val delivery_address: DeliveryAddressModel?
)

/**
 * Values that order_by may hold; the field is a plain nullable String, so nothing limits it to
 * these two.
 */
const val online_order_by_customer = "customer"
const  val online_order_by_waiter = "waiter"
