/*
 * Wraps a single optional platform string in a data class.
 */
package com.fensaren.data.order.model.detail

data class ThirdParty(
    val platform: String?
)
