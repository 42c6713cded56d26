/*
 * Lists three display states for a filter bar entry: Normal, DropDown and Selected.
 */
package com.fensaren.phone_table.table.ui.view

enum class TablePageFilterBarStatus() {
    Normal,
    DropDown,
    Selected
}
