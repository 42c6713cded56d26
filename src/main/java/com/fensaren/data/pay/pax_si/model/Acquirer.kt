/*
 * Lists payment acquirers, each with the integer code it carries in JSON; Gson maps these codes
 * through AcquirerAdapter.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(AcquirerAdapter::class)
enum class Acquirer(val value: Int) {
    UNKNOWN(0),
    ISRACARD(1),
    CAL(2),
    DELTA(4),
    TRANZILA(5),
    LEUMICARD(6),
    CARDCOM(7),
    TEST(11),
    FUTURE(12),
    ALFA(19),
    PELECARD(76);
}
