/*
 * Holds one sub-order's details as nullable fields, alongside string constants named for the type,
 * origin and status fields.
 */
package com.fensaren.data.order.model.detail

/**
 * Every property is nullable and has no default, so each one must be passed explicitly, and a
 * value that is absent stays null.
 */
data class PhoneSubOrderDetailModel(
    val create_at: Long?,
    val dishes_item_info: DishesItemInfo?,
    val fare: SubOrderFare?,
    val id: String?,
    val is_table_order: Boolean?,
    val order_by: String?,
    val origin: String?,
    val parent_order_id: String?,
    val pick_up_code: String?,
    val remark: String?,
    val shop_id: String?,
    val status: String?,
    val table_num: String?,
    val third_party: ThirdParty?,
    val type: String?
)

const val type_sub_order_take_away = "take-away"

const val type_sub_order_in_store = "in-store"

const val type_sub_order_merchant_delivered = "merchant-delivered"

const val origin_sub_order_merchant = "merchant"

const val origin_sub_order_disoo = "disoo"

const val origin_sub_order_e_menu = "e-menu"

const val status_sub_order_abnormal = "ABNORMAL"

const val status_sub_order_confirmed = "CONFRIMED"

const val status_sub_order_unconfirmed = "UNCONFIRMED"

const val status_sub_order_cancelled = "CANCELLED"
