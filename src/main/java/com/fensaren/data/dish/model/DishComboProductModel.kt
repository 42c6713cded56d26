/*
 * Holds one item offered inside a combo dish as plain data: identifiers, prices as Long, quantity,
 * stock status, images and optional add-ons, pizza builder steps and a template pricing rule.
 */
package com.fensaren.data.dish.model

/**
 * Nine parameters have no default and must be passed, though six of them accept null; stock_status
 * defaults to an empty string rather than null.
 */
data class DishComboProductModel(
    val group_id: String?,
    val id: String,
    var modifier_add_ons_list: List<ExtraModel>? = null,
    var name: String,
    val price_diff: Long?,
    val quantity: Int,
    val sale_price: Long?,
    var sku_id: String?,
    var spu_id: String?,
    var sort: Int?,
    var stock_status: String = "",
    var img: String? = null,
    var imgs: List<String>? = null,
    val product_type: Int? = null,
    val pizza_builder_steps: List<PizzaBuilderStep>? = null,
    val template_pricing_rule: TemplatePricingRule? = null,
    val size_id: String? = null,
    val spec: SkuSpec? = null
)
