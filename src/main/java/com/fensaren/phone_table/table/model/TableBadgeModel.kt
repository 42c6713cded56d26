/*
 * Pairs an observable count with a list of order ids; clear() resets both together.
 */
package com.fensaren.phone_table.table.model

import androidx.compose.runtime.MutableState

class TableBadgeModel(var count: MutableState<Int>, val orderIdList: ArrayList<String>)

fun TableBadgeModel.clear() {
    count.value = 0
    orderIdList.clear()
}
