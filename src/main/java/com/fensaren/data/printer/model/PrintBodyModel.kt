/*
 * Describes a print body node that nests recursively, because header and body hold further
 * PrintBodyModel values.
 */
package com.fensaren.data.printer.model

data class PrintBodyModel(
    var columns: List<PrintColumnModel>? = emptyList(),
    var data_key: String?,
    var type: String?,
    var space_between_items: Int?,
    var status: String?,
    var header: PrintBodyModel?,
    var body: List<PrintBodyModel>? = emptyList(),
)
