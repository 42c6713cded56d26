/*
 * Maps a special operation report item's operation code to a drawable icon and to a title string,
 * both keyed on the same seven codes. An unknown code gets the cancelled-order icon but an empty
 * title, so callers should not take the icon alone as proof that the type is known.
 */
package com.fensaren.phone_report.main_report.model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.report.model.SpecialOperationReportItemModel
import com.fensaren.phone_report.R

fun SpecialOperationReportItemModel.getIconByOperationType(): Int {
    // Example: "discount" picks ic_discount_order, while an unmatched code such as "void" also
    // reaches else and shows the cancel icon.
    return when (this.operation) {
        "cancel" -> R.drawable.ic_cancelled_order
        "food_back" -> R.drawable.ic_return_product_order
        "refund" -> R.drawable.ic_refund_order
        "temporary_charge" -> R.drawable.ic_temporary_charge_order
        "round_down" -> R.drawable.ic_round_down_order
        "discount" -> R.drawable.ic_discount_order
        "open_price" -> R.drawable.ic_open_price_order
        else -> R.drawable.ic_cancelled_order
    }
}

fun SpecialOperationReportItemModel.getTitleByOperationType(): String {
    // Titles are looked up in the string resources on every call and are not cached.
    return when (this.operation) {
        "cancel" -> StringUtils.getString(R.string.report_special_case_type_cancelled_orders)
        "food_back" -> StringUtils.getString(R.string.report_special_case_type_food_back)
        "refund" -> StringUtils.getString(R.string.report_special_case_type_refund)
        "temporary_charge" -> StringUtils.getString(R.string.report_special_case_type_temporary_charge)
        "round_down" -> StringUtils.getString(R.string.report_special_case_type_round_down)
        "discount" -> StringUtils.getString(R.string.report_special_case_type_discount)
        "open_price" -> StringUtils.getString(R.string.report_special_case_type_open_price)
        else -> ""
    }
}
