package com.fensaren.data.order.model.detail

/**
 * Every field is nullable, including is_table_order and create_at, so callers must handle null for
 * each one.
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
