/*
 * String values for receipt-template fields: receipt division mode, module on/off status, body
 * display layout, body content kind and column alignment. The JvmName annotation sets the Java
 * class name. getPrintDatas compares only by_dishes and by_number; every other value yields one
 * receipt.
 */
@file:JvmName("NewReceiptTemplateModelKt")

package com.fensaren.data.printer.model

const val divide_receipt_type_by_number = "by_number"
const val divide_receipt_type_by_dishes = "by_dishes"
const val divide_receipt_type_no_divide = "no_divide"
const val divide_receipt_type_unavailable = "unavailable"


const val display_body_printer_notes = "printer_notes"


const val print_module_status_on = "on"
const val print_module_status_off = "off"


const val print_display_body_type_list = "list"
const val print_display_body_type_row = "row"
const val print_display_body_type_table = "table"


const val print_body_type_text = "text"
const val print_body_type_qr_code = "qr_code"
const val print_body_type_image = "image"

const val print_column_alignment_left = "left"
const val print_column_alignment_center = "center"
const val print_column_alignment_right = "right"
