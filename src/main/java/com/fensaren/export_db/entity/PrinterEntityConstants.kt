/*
 * Holds the string codes saved in the printer columns; the width helpers compare brand and
 * printer_type against these exact values, so renaming one leaves saved rows unmatched.
 */
package com.fensaren.export_db.entity

const val printer_type_bluetooth = "bluetooth"
const val printer_type_lan = "lan"
const val printer_type_usb = "usb"

const val printer_mode_text = "text"
const val printer_mode_bitmap = "bitmap"

const val printer_command_type_tspl = "tspl"
const val printer_command_type_universal_receipt = "universal_receipt"

const val printer_brand_universal = "universal"
const val printer_brand_sunmi = "sunmi"
const val printer_brand_imin = "imin"
const val printer_brand_tian_yu = "tian_yu"
const val printer_brand_tian_yu_big = "tian_yu_big"
