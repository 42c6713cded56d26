/*
 * Holds an SKU attribute's id, name and value as mutable strings that default to empty.
 */
package com.fensaren.data.order.model.detail

data class SkuAttribute(
    var id:String="",
    var name:String="",
    var value:String="",
)
