/*
 * Enum whose integer codes, not its names, go over the wire through IssuerAdapter.
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(IssuerAdapter::class)
public enum class Issuer(
    public val value: Int,
) {
    TOURIST(0),
    ISRACARD(1),
    CAL(2),
    LEUMICARD(6),
}
