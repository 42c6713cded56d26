package com.stripe.core.paymentcollection

import com.stripe.jvmcore.hardware.emv.InterfaceType
import com.stripe.jvmcore.hardware.emv.TlvMap
import com.stripe.jvmcore.logging.terminal.log.Log

private val LOGGER = Log.getLogger(PaymentCollectionState::class.java)

/**
 * Returns null when the blob fails to parse, lacks 9F39, or holds another entry mode.
 */
fun interfaceTypeFromTlv(blob: String): InterfaceType? {
    // EMV tag 9F39 (POS entry mode): 05 is contact chip, 07 is contactless
    return when (TlvMap.toTlvMap(blob)?.get("9F39")) {
        "05" -> InterfaceType.CONTACT
        "07" -> InterfaceType.CONTACTLESS
        else -> null
    }
}
