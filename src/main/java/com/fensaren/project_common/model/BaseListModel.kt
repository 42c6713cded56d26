/*
 * Paged list payload; isNotEmpty is false when items is null or has no elements.
 */
package com.fensaren.project_common.model

import com.google.gson.annotations.SerializedName

data class BaseListModel<out T>(
    @SerializedName("total")
    val total: Int,
    @SerializedName("items")
    val items: List<T>? = null
) {
    private fun isNullOrEmpty() = items.isNullOrEmpty()

    val isNotEmpty get() = !isNullOrEmpty()
}
