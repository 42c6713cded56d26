/*
 * All properties here are mutable and nullable, and the two top-level constants give
 * business_status values.
 */
package com.fensaren.data.shop.model

data class ShopOperateSettingModel(
    var business_status: String? = "", //营业状态:营业：in_operation；非营业：closed
    var shift_feature_status: String? = "",
    var feature_setting:FeatureSettingModel ?= null
)

const val in_operation = "in_operation"
const val closed = "closed"
