@file:JvmName("CouponListModelKt")

package com.fensaren.data.crm.model

/**
 * The file annotation gives Java a CouponListModelKt facade instead of CouponConstantsKt.
 */
const val coupon_status_unused = "unused"
const val coupon_discount_type_fixed = "fixed"
const val coupon_discount_type_percent = "percent"
