/*
 * Maps order_type codes to localized display names from string resources through StringUtils;
 * unknown codes are returned unchanged and a null code gives an empty string.
 */
package com.fensaren.phone_report.main_report.model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.report.model.OrderReportByDimensionTypeItemModel
import com.fensaren.phone_report.R

val OrderReportByDimensionTypeItemModel.orderTypeName: String
    get() = when (order_type) {
        "in-store" -> StringUtils.getString(R.string.report_type_dine_in)
        "take-away" -> StringUtils.getString(R.string.report_take_away)
        "merchant-delivered" -> StringUtils.getString(R.string.report_delivery)
        else -> order_type ?: ""
    }
