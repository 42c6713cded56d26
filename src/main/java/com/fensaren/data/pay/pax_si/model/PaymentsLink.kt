package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.JsonAdapter

/**
 * Gson writes and reads each constant as its integer code through PaymentsLinkAdapter, not by
 * name.
 */
@JsonAdapter(PaymentsLinkAdapter::class)
enum class PaymentsLink(val value: Int) {
    NOT_LINKED(0),
    LINK_TO_CPI(1),
    LINK_TO_DOLLAR(2);
}
