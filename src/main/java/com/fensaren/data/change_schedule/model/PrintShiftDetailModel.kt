/*
 * Holds one printable shift report: the shift info, sold and refunded dish lists and a total
 * summary in a single currency; shift_info is never null by default, while the lists and
 * total_summary start as null.
 */
package com.fensaren.data.change_schedule.model

data class PrintShiftDetailModel(
    var currency: String="",
    var refunded_dishes: List<RefundedDishes>?=null,
    var shift_info: ShiftInfoItemModel=ShiftInfoItemModel(),
    var sold_dishes: List<SoldDishes>?=null,
    var total_summary: TotalSummary?=null
)
