/*
 * Wraps a list of CallWaiterListItemModel entries with the count read from the JSON key total.
 */
package com.fensaren.data.call_waiter.model

import com.google.gson.annotations.SerializedName

data class CallWaiterListModel(
    @SerializedName("items")
    val items: List<CallWaiterListItemModel>,
    @SerializedName("total")
    val total: Int
)
