/*
 * Serializable calculation settings: the three strings default to empty, and is_taxable is
 * read-only and defaults to false.
 */
package com.fensaren.data.order.model.detail_v2

import java.io.Serializable

data class CallMethod(
    var taken_type: String = "",
    var value: String = "",
    var round_unit: String = "",
    val is_taxable: Boolean = false
) : Serializable
