/*
 * Holds one filter bar option; its untyped value carries the id being filtered, such as a shop id.
 */
package com.fensaren.phone_report.main_report.model

class FilterBarItemModel(
    val name: String,
    val value: Any? = null,
    val description: String? = null
)
