/*
 * Data class with one nullable platform string that defaults to empty.
 */
package com.fensaren.data.order.model.detail_v2

data class ThirdParty(
    var platform: String? = "",
)
