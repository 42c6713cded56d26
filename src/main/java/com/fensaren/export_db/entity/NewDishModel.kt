/*
 * Wraps a list of dish categories; it defaults to an empty list rather than null.
 */
package com.fensaren.export_db.entity

data class NewDishModel(
    var items: List<NewDishCategoryEntity> = emptyList()
)
