/*
 * Wraps the receipt templates that the type-based extensions search and update.
 */
package com.fensaren.data.printer.model

data class ReceiptTemplateModel(
    var receipt_template_list: List<ReceiptTemplate> = emptyList(),
)
