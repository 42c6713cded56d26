/*
 * One coupon entry: code, coupon info, expiry time, status and id, each of them nullable.
 */
package com.fensaren.data.crm.model

data class CouponListItemModel (
    /**
     * 核销码
     */
    val code: String?,
    /**
     * 券信息
     */
    val coupon_info: CouponInfoModel?,
    /**
     * 过期时间
     */
    val end_time: Long?,
    /**
     * 优惠券状态
     */
    val status: String?,
    /**
     * 优惠券id
     */
    val user_coupon_id: String?,
)
