/*
 * Serializable, mutable counts of invalid, used and valid coupons, each nullable.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class CustomerCouponInfoModel(
    //已失效数量
    var invalid_count: Long?,
    //已使用数量
    var used_count: Long?,
    //生效中数量
    var valid_count: Long?
): Serializable
