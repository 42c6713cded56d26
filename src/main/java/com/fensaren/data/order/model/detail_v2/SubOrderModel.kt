/*
 * Holds one sub-order that Gson reads from JSON. createAt and dishesItems come from the keys
 * create_at and dishes_item_info, and every other field comes from the key with its own name.
 */
package com.fensaren.data.order.model.detail_v2

import com.google.gson.annotations.SerializedName

data class SubOrderModel(
    @SerializedName("create_at")
    var createAt: Long = 0,
    var id: String = "",
    var order_by: String? = "",
    var origin: String = "",
    var is_table_order: Boolean = false,
    var parent_order_id: String = "",
    var pick_up_code: String? = "",
    var remark: String? = "",
    var shop_id: String = "",
    var status: String = "",
    var table_num: String = "",
    var type: String = "",
    var third_party: ThirdParty? = null,
    var fare: SubOrderFare? = null,
    @SerializedName("dishes_item_info")
    var dishesItems: DishesItemInfo = DishesItemInfo()
)
