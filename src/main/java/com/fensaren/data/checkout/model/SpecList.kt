/*
 * Mutable id and name pair, both defaulting to empty strings.
 */
package com.fensaren.data.checkout.model

data class SpecList(
    var id: String = "",
    var name: String = "",
)
