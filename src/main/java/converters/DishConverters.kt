/*
 * Follows the same pattern as the printer converters: each column type gets a to-JSON and a
 * from-JSON pair over one file-level Gson, and null passes through as null. Where a signature says
 * MutableList, Gson builds an ArrayList for the interface type, so callers may add to or remove
 * from the returned list.
 */
package converters

import androidx.room.TypeConverter
import com.fensaren.export_db.entity.DishCategory
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.SkuModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Room type converters of the menu tables: each stores one list type as its JSON text. */
private val gson = Gson()

/** String lists (category ids). */
class ListTypeConverter {
    @TypeConverter
    fun toJson(list: MutableList<String>?): String? = list?.let { gson.toJson(it) }

    @TypeConverter
    fun fromJson(json: String?): MutableList<String>? = json?.let { gson.fromJson(it, object : TypeToken<MutableList<String>>() {}.type) }
}

/** A dish's categories. */
class DishCategoryConverter {
    @TypeConverter
    fun toJson(list: List<DishCategory>?): String? = list?.let { gson.toJson(it) }

    @TypeConverter
    fun fromJson(json: String?): List<DishCategory>? = json?.let { gson.fromJson(it, object : TypeToken<List<DishCategory>>() {}.type) }
}

/** A dish's extra needings and options. */
class ExtraModelConverter {
    @TypeConverter
    fun toJson(list: MutableList<ExtraModel>?): String? = list?.let { gson.toJson(it) }

    /**
     * The same generic list type is used for reading, so a round trip gives back ExtraModel
     * objects, not Gson's maps.
     */
    @TypeConverter
    fun fromJson(json: String?): MutableList<ExtraModel>? = json?.let { gson.fromJson(it, object : TypeToken<MutableList<ExtraModel>>() {}.type) }
}

/** Displayed prices in minor units. */
class LongListConverter {
    @TypeConverter
    fun toJson(list: List<Long>?): String? = list?.let { gson.toJson(it) }

    /**
     * The TypeToken makes Gson read each number as a Long. Without it, "[1250,399]" would come
     * back as the doubles 1250.0 and 399.0.
     */
    @TypeConverter
    fun fromJson(json: String?): List<Long>? = json?.let { gson.fromJson(it, object : TypeToken<List<Long>>() {}.type) }
}

/** A dish's SKUs. */
class SkuModelConverter {
    @TypeConverter
    fun toJson(list: MutableList<SkuModel>?): String? = list?.let { gson.toJson(it) }

    @TypeConverter
    fun fromJson(json: String?): MutableList<SkuModel>? = json?.let { gson.fromJson(it, object : TypeToken<MutableList<SkuModel>>() {}.type) }
}

/** A category's dishes. */
class DishModelEntityConverter {
    @TypeConverter
    fun toJson(list: List<DishModelEntity>?): String? = list?.let { gson.toJson(it) }

    /**
     * Every DishModelEntity is written whole, with all the fields Gson serialises, into the one
     * text column, so the stored text grows with the number of dishes.
     */
    @TypeConverter
    fun fromJson(json: String?): List<DishModelEntity>? = json?.let { gson.fromJson(it, object : TypeToken<List<DishModelEntity>>() {}.type) }
}
