/*
 * Immutable record of an id, a string-to-string map and a nullable image list.
 */
package com.fensaren.data.shop.model

data class ExtraOptionValueModel(
    val id: String,
    val value: Map<String, String>,
    val imgs: List<String>?
)
