/*
 * Wraps a list of online payment records with a currency and a total.
 */
package com.fensaren.data.online_pay.model

data class OnlinePayRecordListModel(
    var currency: String? = "",
    var total: Int? = 0,
    var items: List<OnlinePayRecordModel>? = null,
)
