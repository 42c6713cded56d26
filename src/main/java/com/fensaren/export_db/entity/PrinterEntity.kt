/*
 * Defines the Room row for the printer table, holding one printer's connection type, brand,
 * command set, print mode and layout values. The width helpers in PrinterEntityExt read
 * printer_type and print_width from it, where a print_width of 0 selects the narrower layout.
 */
package com.fensaren.export_db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import converter.StringListConverter
import converter.ReceiptSettingConverter
import converter.KitchenSettingConverter
import converter.OrderSettingConverter
import converter.PrintProductScopeConverter
import converter.PrinterSettingConverter

/**
 * Room needs these converters to store fields SQLite cannot hold directly, such as print_setting,
 * which wraps two nullable lists.
 */
@TypeConverters(
    ReceiptSettingConverter::class,
    OrderSettingConverter::class,
    KitchenSettingConverter::class,
    PrintProductScopeConverter::class,
    StringListConverter::class,
    PrinterSettingConverter::class,
)
/**
 * Each ColumnInfo defaultValue matches its Kotlin default, so rows added by SQL without those
 * columns read back like a new object; id stays null until Room generates it on insert.
 */
@Entity(tableName = "printer")
data class PrinterEntity(
    @PrimaryKey(autoGenerate = true) val id: Int? = null,
    var sn: String = "",
    var name: String = "",
    var device_name: String = "",
    var shop_id: String = "",
    @ColumnInfo(name = "printer_type", defaultValue = printer_type_bluetooth) var printer_type: String = printer_type_bluetooth,
    @ColumnInfo(name = "printer_brand", defaultValue = printer_brand_universal) var printer_brand: String = printer_brand_universal,
    @ColumnInfo(
        name = "printer_command_type",
        defaultValue = printer_command_type_universal_receipt
    ) var printer_command_type: String = printer_command_type_universal_receipt,
    @ColumnInfo(name = "printer_mode", defaultValue = printer_mode_text) var printer_mode: String = printer_mode_text,
    var print_setting: PrinterSetting = PrinterSetting(),
    @ColumnInfo(name = "print_width", defaultValue = "0") var print_width: Int = 0,
    @ColumnInfo(name = "feed_length", defaultValue = "0") var feed_length: Int = 0,
    var create_at: Long = 0,
    var update_at: Long = 0,
    @ColumnInfo(name = "printer_resolution", defaultValue = "180dpi")
    var printerResolution: String? = "180dpi",
    @ColumnInfo(name = "resolution_manually", defaultValue = "0")
    var isResolutionManually: Boolean? = false,
    @ColumnInfo(name = "manually_width", defaultValue = "384")
    var manuallyWidth: Int? = 384
)
