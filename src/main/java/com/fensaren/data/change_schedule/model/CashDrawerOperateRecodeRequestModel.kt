package com.fensaren.data.change_schedule.model

/** The cash drawer records of a shop's shift, one page at a time. */
data class CashDrawerOperateRecodeRequestModel(
    var shop_id: String = "",
    var shift_id: String = "",
    var page_num: Int = 1,
    var page_size: Int = 20,
)
