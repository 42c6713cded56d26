/*
 * Wraps a nullable CouponListItemModel list together with a nullable anchor_id.
 */
package com.fensaren.data.crm.model

data class CouponListModel (
    val anchor_id: String?,
    val items: List<CouponListItemModel>?
)
