/*
 * Carries one dish line for an order-create request: product ids, quantity, chosen extras,
 * options, toppings and combo groups.
 */
package com.fensaren.data.order.model.confirm

/**
 * Open price, weight, remark and pizza flag are vars, settable after construction.
 */
data class OrderCreateDishModel(
    val extra_needing_list: List<ExtraParamsModel>,
    val extra_option_list: List<ExtraParamsModel>,
    val spu_id: String,
    val sku_id: String,
    val quantity: Int,
    val item_id: String,
    var is_open_price: Boolean = false,
    var open_price: Long? = null,
    var remark: String? = "",
    var weight: Double? = null,
    val combo_groups: List<ComboGroupModel>? = null,
    val topping_list: List<ExtraParamsModel> = emptyList(),
    var is_pizza_building: Boolean = false //pizza builder
)
