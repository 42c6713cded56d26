/*
 * Mutable SKU spec record, defaulting to empty strings and false.
 */
package com.fensaren.export_db.entity

data class SkuSpec(
    var id :String = "",
    var is_default :Boolean = false,
    var name :String = ""
)
