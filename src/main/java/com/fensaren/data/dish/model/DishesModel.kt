/*
 * Holds one dish's data as plain fields (identity, pricing, stock, extras, SKUs, combo and
 * pizza-builder parts) with no logic of its own.
 */
package com.fensaren.data.dish.model

/**
 * Every property has a default, so an instance can be built with no arguments. Equality and copy
 * cover every field. product_type, combo_group_list and pizza_builder_steps are val, so changing
 * them needs copy().
 */
data class DishesModel(
    var shop_id: String = "",
    var category_id: List<String>? = null,
    var category_list: List<DishesCategory> = emptyList(),
    var currency: String = "",
    var description: String = "",
    var dishes_code: String = "",
    var extra_needing_list: List<ExtraModel>? = null,
    var extra_option_list: List<ExtraModel>? = null,
    var modifier_add_ons_list: List<ExtraModel>? = null,
    var id: String = "",
    var img: String = "",
    var name: String = "",
    var sale_price_display: List<Long> = emptyList(),
    var sku_list: List<SkuModel>? = null,
    var spec_type: String = "",
    var stock_status: String = "",
    var is_open_price: Boolean = false,
    var is_weight_dishes: Boolean = false,
    var weight_unit: String = "",
    val product_type: Int? = 0,
    val combo_group_list: List<DishComboModel>? = null,
    var combo_price: SkuModel? = null,
    var template_pricing_rule: TemplatePricingRule? = null,
    val pizza_builder_steps: List<PizzaBuilderStep>? = null
)
