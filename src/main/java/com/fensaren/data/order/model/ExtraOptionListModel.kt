/*
 * Names one extra option and its value list, which may be null.
 */
package com.fensaren.data.order.model

data class ExtraOptionListModel(
    val id: String,
    val name: String,
    val values: List<ExtraOptionValuesModel>?
)
