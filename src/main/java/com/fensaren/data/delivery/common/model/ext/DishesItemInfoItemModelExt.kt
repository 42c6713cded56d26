/*
 * Builds a slash-joined label from a dish item's SKU attribute name and the names of every value
 * in its extra option maps.
 */
package com.fensaren.data.delivery.common.model.ext

import com.fensaren.data.delivery.common.model.DishesItemInfoItemModel
import app.common.LocaleHelper
import ext.isTrue

fun DishesItemInfoItemModel.getsSpecOptionsName(): String {
    val string = StringBuilder()
    if (!LocaleHelper.isDefaultLabel(sku_attribute?.name ?: ""))
        if (sku_attribute?.name?.isNotBlank().isTrue())
            string.append(sku_attribute?.name).append("/")
    extraOptionList?.forEach { map ->
        map.values?.forEach { item ->
            string.append(item.name).append("/")
        }
    }
    // Returns empty when nothing was appended; otherwise, for example, "Large/Ice/" becomes
    // "Large/Ice".
    if (string.isBlank()) return ""
    // Drop the trailing "/"
    return string.substring(0, string.length - 1).toString()
}
