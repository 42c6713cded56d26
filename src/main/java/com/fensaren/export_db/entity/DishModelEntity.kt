/*
 * Defines the Room table new_dish. Its rows are keyed by the pair of id and shop_id, so the same
 * dish id can appear once per shop. List and object fields are stored through the listed type
 * converters. The columns color_piece and sales_quantity carry defaults of empty text and zero, so
 * rows that lack them still get a value.
 */
package com.fensaren.export_db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import converters.DishCategoryConverter
import converters.ExtraModelConverter
import converters.LongListConverter
import converters.SkuModelConverter
import converters.ListTypeConverter

/**
 * 这里是Room 持久化实体DishModelEntity
 */
@Entity(tableName = "new_dish", primaryKeys = ["id","shop_id"])
@TypeConverters(
    DishCategoryConverter::class,
    ExtraModelConverter::class,
    LongListConverter::class,
    SkuModelConverter::class,
    ListTypeConverter::class)
/**
 * Every parameter has a default, so the entity can be built with no arguments. The nullable lists
 * stay null unless they are set.
 */
data class DishModelEntity(
    var shop_id: String = "",
    var category_id: MutableList<String>? = null,
    var category_list: List<DishCategory> = emptyList(),
    var currency: String = "",
    var description: String = "",
    var dishes_code: String = "",
    var extra_needing_list: MutableList<ExtraModel>? = null,
    var extra_option_list: MutableList<ExtraModel>? = null,
    var id: String = "",
    var img: String = "",
    var is_open_price: Boolean? = false,
    var name: String = "",
    var sale_price_display: List<Long> = emptyList(),
    var sku_list: MutableList<SkuModel>? = null,
    var spec_type: String = "",
    var stock_status: String = "",//    商品库存状态
    @ColumnInfo("color_piece", defaultValue = "")
    var color_piece: String = "",
    @ColumnInfo("sales_quantity", defaultValue = "0")
    var sales_quantity: Int = 0,

    var is_weight_dishes: Boolean? = false,//是否称重商品
    var weight_unit: String? = "",
)
