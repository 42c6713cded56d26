package com.fensaren.data.crm.model

/** A coupon's definition: its title, discount and the shops it is valid in. */
data class CouponInfoModel(
    val id: String? = null,
    val title: String? = null,
    val discount_type: String? = null,
    val discount_rule: DiscountRuleModel? = null,
    val shop_scope: CouponShopScopeModel? = null,
)
