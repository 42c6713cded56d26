/*
 * Holds the text given for a cancellation, its canceler, a failed delivery or a refund, each an
 * empty string when not set.
 */
package com.fensaren.data.order.model.detail_v2

data class SpecialCaseExplain(
    var cancel_reason: String = "",
    var canceler: String = "",
    var indelivery_fail_reason: String = "",
    var refund_reason: String = ""
)
