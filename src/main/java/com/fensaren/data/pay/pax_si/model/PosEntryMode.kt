/*
 * Lists the ways a payment was entered at the terminal, pairing each numeric JSON code with a
 * readable name; the attached adapter converts between code and constant.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(PosEntryModeAdapter::class)
enum class PosEntryMode(val value: Int, val modeName: String) {
    MAGNETIC(0, "Magnetic"),
    MAGNETIC_CONTACTLESS(4, "Contactless Magnetic"),
    EMV_CONTACTLESS(5, "Contactless EMV"),
    MOBILE_MAGNETIC_CONTACTLESS(6, "Mobile Magnetic Contactless"),
    EMV_MOBILE_CONTACTLESS(7, "Mobile EMV Contactless"),
    PHONE_NUM(10, "Phone Number"),
    EMV_CONTACT(40, "Contact EMV"),
    PHONE(50, "Phone"),
    SIGNATURE_ONLY(51, "Signature Only"),
    INTERNET(52, "Internet"),
    FALLBACK(80, "Fallback"),
    EMPTY_CANDIDATE_LIST(81, "Empty Candidate List")
}
