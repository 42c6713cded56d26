/*
 * Mutable filter and paging parameters, defaulting to page 1 with 20 entries per page.
 */
package com.fensaren.data.change_schedule.model

data class DishesStatisticsRequestModel(
    var status: String = "",
    var shopId: String = "",
    var shiftId: String = "",
    var pageNum: Int = 1,
    var pageSize: Int = 20
)
