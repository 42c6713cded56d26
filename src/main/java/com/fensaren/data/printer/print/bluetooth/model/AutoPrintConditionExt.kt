/*
 * Maps the name codes of receipts and auto-print conditions to localized display strings from the
 * module's resources. Each extension matches its name field exactly and returns an empty string
 * for an unknown or empty name, so callers get blank text rather than an error.
 */
package com.fensaren.data.printer.print.bluetooth.model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_data.R

/**
 * 获取打印的小票类型名称
 */
fun PrintReceiptEnableModel.getTypeName(): String {
    // Only the four listed receipt names match, and any difference in case or spacing falls
    // through to the empty string.
    return when (name) {
        "preparation" -> StringUtils.getString(R.string.auto_print_receipt_preparation)
        "order" -> StringUtils.getString(R.string.auto_print_receipt_order)
        "remove_dish_receipt" -> StringUtils.getString(R.string.print_remove_dishes_receipt)
        "checkout" -> StringUtils.getString(R.string.auto_print_receipt_checkout)
        else -> ""
    }
}

/**
 * 获取打印条件名称
 */
fun AutoPrintCondition.getTypeName(): String {
    // "checkout" appears in both mappings but resolves to a different string resource here than it
    // does for receipts.
    return when (name) {
        "new_order_to_confirm" -> StringUtils.getString(R.string.auto_print_condition_new_order_to_confirm)
        "thirdparty_new_order" -> StringUtils.getString(R.string.auto_print_condition_thirdparty_new_order)
        "new_order_manual_confirm" -> StringUtils.getString(R.string.auto_print_condition_new_order_manual_confirm)
        "cancel_product" -> StringUtils.getString(R.string.auto_print_condition_cancel_product)
        "thirdparty_new_order_input" -> StringUtils.getString(R.string.auto_print_condition_thirdparty_new_order_input)
        "new_order_auto_confirm" -> StringUtils.getString(R.string.auto_print_condition_new_order_auto_confirm)
        "new_order_self_delivery" -> StringUtils.getString(R.string.auto_print_condition_new_order_self_delivery)
        "checkout" -> StringUtils.getString(R.string.auto_print_condition_checkout)
        "new_order_self_pick" -> StringUtils.getString(R.string.auto_print_condition_new_order_self_pick)
        else -> ""
    }
}
