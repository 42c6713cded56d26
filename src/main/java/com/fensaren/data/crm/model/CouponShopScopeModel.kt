/*
 * Holds a coupon scope: required scope_type, optional id and name lists.
 */
package com.fensaren.data.crm.model

data class CouponShopScopeModel (
    val scope_ids: List<String>?,
    val scope_names: List<String>?,
    val scope_type: String,
)
