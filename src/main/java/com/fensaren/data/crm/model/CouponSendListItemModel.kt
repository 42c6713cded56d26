/*
 * One coupon offering with its title, id, discount type, usage rule and validity-period rule.
 */
package com.fensaren.data.crm.model

/**
 * Every property is nullable.
 */
data class CouponSendListItemModel (
    /**
     * 使用规则
     */
    val discount_rule_info: DiscountRuleModel?,
    /**
     * 优惠券类型
     */
    val discount_type: String?,
    /**
     * 标题
     */
    val title: String?,
    /**
     * 优惠券id
     */
    val id: String?,
    /**
     * 有效期规则
     */
    val using_time_rule: UsingTimeRuleModel?,
)
