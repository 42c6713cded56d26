/*
 * Offline payment query result that derives whether the order counts as fully paid.
 */
package com.fensaren.data.checkout.model

data class QueryOfflinePayResultModel(
    val payment_record_id: String? = "",
    val failed_reason: String? = "",
    val status: String? = "",
    val is_order_closed: Boolean? = false,
    val order_paid_status: String = "",
) {

    val isFullyPaid: Boolean
        get() {
            // True when the paid status is exactly "paid" or the order is closed; a null closed
            // flag counts as false.
            return order_paid_status == "paid" || (is_order_closed == true)
        }
}
