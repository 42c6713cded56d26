/*
 * Groups a mutable list of Value entries under an id and a name.
 */
package com.fensaren.data.checkout.model

data class ExtraNeedingItem (
    var id: String = "",
    var name : String = "",
    var values : List<Value> = emptyList()
)
