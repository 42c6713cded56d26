/*
 * Holds a spec's id, name and default flag; defaults allow no-argument construction.
 */
package com.fensaren.data.dish.model

data class SkuSpec(
    var id: String = "",
    var is_default: Boolean = false,
    var name: String = ""
)
