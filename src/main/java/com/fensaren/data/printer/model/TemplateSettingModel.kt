/*
 * Holds a divide-receipt type string with a list of print modules, empty by default.
 */
package com.fensaren.data.printer.model

data class TemplateSettingModel(
    var divide_receipt_type: String,
    var print_modules: List<PrintModuleModel> = emptyList(),
)
