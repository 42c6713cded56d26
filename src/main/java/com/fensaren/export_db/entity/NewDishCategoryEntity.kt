/*
 * Room entity storing one shop's dish category, with the dish list stored through
 * DishModelEntityConverter.
 */
package com.fensaren.export_db.entity

import androidx.room.Entity
import androidx.room.TypeConverters
import converters.DishModelEntityConverter

/**
 * The composite key lets the same category_id exist once per shop.
 */
@Entity(tableName = "new_dish_category",primaryKeys = ["category_id","shop_id"])
@TypeConverters(DishModelEntityConverter::class)
data class NewDishCategoryEntity (
    var shop_id:String = "",
    var category_id: String = "",
    var dishes_list: List<DishModelEntity>? = null,
    var name: String = ""
)
