/*
 * Holds one delivery order's details as read by Gson: each property is filled from the JSON key
 * named in its SerializedName annotation, and nested objects such as customer, driver, fare and
 * times go into their own model classes.
 */
package com.fensaren.data.delivery.common.model

import com.google.gson.annotations.SerializedName

/**
 * Properties from platform_merchant_id onward have no SerializedName, so their JSON keys are their
 * own names. The var ones can be reassigned after parsing. Their default values apply only when a
 * Kotlin caller leaves those arguments out.
 */
data class DeliveryOrderDetailModel(
    @SerializedName("cancel_by") val cancelBy: String?,
    @SerializedName("customer") val customerModel: CustomerModel?,
    @SerializedName("cutlery") val cutlery: CutleryModel?,
    @SerializedName("delivery_method") val deliveryMethod: String,
    @SerializedName("dishes_item_info") val dishesItemInfo: DishesItemInfoModel?,
    @SerializedName("driver") val driver: DriverModel?,
    @SerializedName("fare") val fare: FareModel,
    @SerializedName("meal_number") val mealNumber: String,
    @SerializedName("order_id") val orderId: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("platform_order_id") val platformOrderId: String,
    @SerializedName("remark") val remark: String?,
    @SerializedName("status") val status: String,
    @SerializedName("times") val times: TimesModel,
    @SerializedName("booking_code") val bookingCode: String?,
    @SerializedName("platform_merchant_name") val platformName: String?,
    @SerializedName("booking_pick_up_at") val bookingPickUpAt: BookingPickUpModel?,
    var platform_merchant_id: String? = "",
    var is_drop_off_door: Boolean? = false,
    var is_not_knock: Boolean? = false,
    val order_by: String?,
    var delivery_address: DeliveryAddress? = DeliveryAddress(),
    var delivery_address_v2: DeliveryAddressV2? = DeliveryAddressV2(),
    var payment: PaymentModel? = null,
    var is_pick_up_now: Boolean? = false,
    var is_booking_order: Boolean? = false,
    var crm_user: CRMUserModel? = null,
)
