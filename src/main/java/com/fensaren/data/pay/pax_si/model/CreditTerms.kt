/*
 * Credit terms codes, sent in JSON as each entry's integer value through CreditTermsAdapter.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(CreditTermsAdapter::class)
enum class CreditTerms(val value: Int) {
    REGULAR(1),
    ISRACARD_VISA_MAOF_30(2),
    IMMIDIATE(3),
    CREDIT_FIXED(6),
    PAYMENTS(8)
}
