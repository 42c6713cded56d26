/*
 * Holds one customer coupon record, with the customer's details, its timestamps, a nested
 * usage-time rule and the coupon's own details.
 */
package com.fensaren.data.crm.model

/**
 * Every field is nullable, so readers must handle any missing value.
 */
data class UserCouponListModel( val id: String?,
val status: String?,
val obtain_source: String?,
val access_type: String?,
val customer_email: String?,
val customer_id: String?,
val customer_name: String?,
val customer_phone: String?,
val create_time: Long?,
val end_time: Long?,
val obtain_time: Long?,
val start_time: Long?,
val used_time: Long?,
val using_time_rule: UsingTimeRuleModel?,
val coupon: CouponInfoModel?)
