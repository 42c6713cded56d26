package com.fensaren.data.order.model

/**
 * items is nullable, so callers must treat null the same as an empty list.
 */
data class OnlineOrderListModel(
    val anchor_id : String,
    val items : List<OnlineOrderListItemModel>?
)
