/*
 * Describes a named print module, whose display_body defaults to an empty list but may also be
 * null.
 */
package com.fensaren.data.printer.model

data class PrintModuleModel(
    var status: String,
    var id: String,
    var module_name: String,
    var is_custom: Boolean,
    var group_id: String,
    var display_body: List<PrintDisplayBodyModel>? = listOf()
)
