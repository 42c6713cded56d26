/*
 * Groups the order and kitchen setting lists kept in PrinterEntity.print_setting; both default to
 * null.
 */
package com.fensaren.export_db.entity

data class PrinterSetting(
    var order_setting_list: List<OrderSetting>? = null,
    var kitchen_setting_list: List<KitchenSetting>? = null
)
