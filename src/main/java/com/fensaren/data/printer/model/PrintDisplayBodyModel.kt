/*
 * Pairs an identified, typed print body with extra content at both ends.
 */
package com.fensaren.data.printer.model

data class PrintDisplayBodyModel(
    var id: String,
    var type: String,
    var both_ends_extra_content: PrintBothEndsExtraContentModel,
    var body: PrintBodyModel
)
