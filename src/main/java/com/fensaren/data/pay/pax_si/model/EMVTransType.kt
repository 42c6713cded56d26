/*
 * EMV transaction type codes. The codes are sparse, so EMVTransTypeAdapter matches by each entry's
 * value and never by its position.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(EMVTransTypeAdapter::class)
enum class EMVTransType(val value: Int) {
    TRANS_INFORMATIVE(0),
    TRANS_REGULAR_SALE(1),
    TRANS_DISCHARGE(2),
    TRANS_FORCED(3),
    TRANS_CASHBACK(6),
    TRANS_CASH(7),
    TRANS_STANDING_ORDER(11),
    TRANS_BALANCE_CHECK(30),
    TRANS_REFUND(53),
    TRANS_CHARGE(55)
}
