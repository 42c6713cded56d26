/*
 * Each class pairs a to-JSON and a from-JSON method that Room calls for one column type, and all
 * of them use the single file-level Gson. Null maps to null in both directions, except
 * settingToString, which accepts only a non-null setting. Malformed stored text makes fromJson
 * throw JsonSyntaxException rather than return null.
 */
package converter

import androidx.room.TypeConverter
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.OrderSetting
import com.fensaren.export_db.entity.PrintProductScope
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Room type converters of the printer table: each stores one field type as its JSON text. */
private val gson = Gson()

class PrinterSettingConverter {
    @TypeConverter
    fun settingToString(setting: PrinterSetting): String = gson.toJson(setting)

    // A null column reads back as null. A non-null string must hold the JSON of one PrinterSetting
    // object.
    @TypeConverter
    fun stringToSetting(json: String?): PrinterSetting? = json?.let { gson.fromJson(it, PrinterSetting::class.java) }
}

class OrderSettingConverter {
    @TypeConverter
    fun toJson(list: List<OrderSetting>?): String? = list?.let { gson.toJson(it) }

    /**
     * The anonymous TypeToken subclass keeps the element type at runtime. With only the plain List
     * class, Gson would return maps instead of OrderSetting objects.
     */
    @TypeConverter
    fun fromJson(json: String?): List<OrderSetting>? = json?.let { gson.fromJson(it, object : TypeToken<List<OrderSetting>>() {}.type) }
}

class KitchenSettingConverter {
    @TypeConverter
    fun toJson(list: List<KitchenSetting>?): String? = list?.let { gson.toJson(it) }

    @TypeConverter
    fun fromJson(json: String?): List<KitchenSetting>? = json?.let { gson.fromJson(it, object : TypeToken<List<KitchenSetting>>() {}.type) }
}

/** Receipt paper settings. */
class ReceiptSettingConverter {
    @TypeConverter
    fun toJson(list: List<ReceiptSetting>?): String? = list?.let { gson.toJson(it) }

    @TypeConverter
    fun fromJson(json: String?): List<ReceiptSetting>? = json?.let { gson.fromJson(it, object : TypeToken<List<ReceiptSetting>>() {}.type) }
}

/** Which products a kitchen receipt prints. */
class PrintProductScopeConverter {
    @TypeConverter
    fun toJson(scope: PrintProductScope?): String? = scope?.let { gson.toJson(it) }

    /**
     * A scope is a single object, not a list, so the plain class is enough for Gson and no
     * TypeToken is needed.
     */
    @TypeConverter
    fun fromJson(json: String?): PrintProductScope? = json?.let { gson.fromJson(it, PrintProductScope::class.java) }
}

/** String lists. */
class StringListConverter {
    @TypeConverter
    fun toJson(list: List<String>?): String? = list?.let { gson.toJson(it) }

    @TypeConverter
    fun fromJson(json: String?): List<String>? = json?.let { gson.fromJson(it, object : TypeToken<List<String>>() {}.type) }
}
