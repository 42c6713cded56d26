/*
 * Groups an option's chosen values under its id and name; values may be null.
 */
package com.fensaren.data.delivery.common.model

data class ExtraOptionList(
    val id: String,
    val name: String,
    val values: List<ExtraOptionValues>?
)
