/*
 * Holds one filter option: the text shown for it and an optional value of any type.
 */
package com.fensaren.phone_table.table.model

class FilterBarItemModel(val name: String, val value: Any? = null)
