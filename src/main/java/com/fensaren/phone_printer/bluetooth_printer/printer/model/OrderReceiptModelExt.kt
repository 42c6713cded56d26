/*
 * Turns a receipt's paper type into a display name by looking up a string resource through
 * StringUtils each time it is called, so nothing is cached between calls.
 */
package com.fensaren.phone_printer.bluetooth_printer.printer.model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.phone_common.printer.PaperType
import com.fensaren.phone_printer.R

/**
 * This when has no else branch, so it must be exhaustive and each new PaperType value needs its
 * own branch here.
 */
fun OrderReceiptModel.getPaperTypeName() = when (pagerType) {

    // Customer order receipts, one per order type.
    PaperType.customer_dine_in -> StringUtils.getString(R.string.printer_dine_in_order_receipt)
    PaperType.customer_take_away -> StringUtils.getString(R.string.printer_takeaway_order_receipt)
    PaperType.customer_delivery -> StringUtils.getString(R.string.printer_delivery_order_receipt)
    PaperType.customer_self_pick_up -> StringUtils.getString(R.string.printer_self_pick_up_order_receipt)
    PaperType.customer_self_delivery -> StringUtils.getString(R.string.printer_self_delivery_order_receipt)

    // Checkout and report receipts.
    PaperType.pre_checkout -> StringUtils.getString(R.string.print_prepaid_receipt)
    PaperType.checkout -> StringUtils.getString(R.string.printer_check_out_receipt)
    PaperType.report -> StringUtils.getString(R.string.printer_report_receipt)

    // Kitchen receipts.
    PaperType.kitchen_delivery -> StringUtils.getString(R.string.printer_preparation_receipt_delivery)
    PaperType.kitchen_preparation -> StringUtils.getString(R.string.printer_preparation_receipt)
    PaperType.kitchen_remove_dish -> StringUtils.getString(R.string.print_remove_dishes_receipt)
}
