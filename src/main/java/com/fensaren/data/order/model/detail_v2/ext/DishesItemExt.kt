/*
 * Joins a dish's spec name, then every extra option value name, then every extra needing value
 * name, into one slash-separated label.
 */
package com.fensaren.data.order.model.detail_v2.ext

import app.common.LocaleHelper
import com.fensaren.data.order.model.detail_v2.DishesItem

fun DishesItem.getsSpecOptionsName(): String {
    val stringBuilder = StringBuilder()

    if (!LocaleHelper.isDefaultLabel(this.spec.name) && !this.spec.name.isBlank()) {
        stringBuilder.append(this.spec.name)
        stringBuilder.append("/")
    }

    this.extraOptions?.forEach { item ->
        item.values.forEach {
            stringBuilder.append(it.name)
            stringBuilder.append("/")
        }
    }

    this.extraNeedings?.forEach { item ->
        item.values.forEach {
            stringBuilder.append(it.name)
            stringBuilder.append("/")
        }
    }

    // An empty builder must return here, since the substring below would otherwise use an end
    // index of -1 and throw.
    if (stringBuilder.isBlank()) return ""
    // Each name is followed by "/", so cutting the last character removes only the trailing one:
    // "Large/Spicy/" becomes "Large/Spicy".
    return stringBuilder.substring(0, stringBuilder.length - 1)
}
