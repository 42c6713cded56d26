/*
 * Pairs a nullable anchor_id with a nullable list of CouponSendListItemModel.
 */
package com.fensaren.data.crm.model

data class CouponSendListModel (
    val anchor_id: String?,
    val items: List<CouponSendListItemModel>?
)
