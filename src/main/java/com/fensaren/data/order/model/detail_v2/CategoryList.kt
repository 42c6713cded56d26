/*
 * Holds a single id and name pair, both mutable and defaulting to empty strings.
 */
package com.fensaren.data.order.model.detail_v2

data class CategoryList(
    var id: String = "",
    var name: String = ""
)
