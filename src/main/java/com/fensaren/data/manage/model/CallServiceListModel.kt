/*
 * List items, which may be null, paired with a separate Int total.
 */
package com.fensaren.data.manage.model

data class CallServiceListModel(
    val items: List<CallServiceListItemModel>?,
    val total: Int
)
