/*
 * Serializable, mutable holder of an expiry time plus used and valid counts.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class CustomerCouponListModel(
    var expired_time: Long?,
    //已使用数量
    var used_count: Long?,
    //生效中数量
    var valid_count: Long?
): Serializable
