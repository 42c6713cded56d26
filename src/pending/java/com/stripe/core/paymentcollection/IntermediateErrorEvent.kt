package com.stripe.core.paymentcollection

import com.stripe.jvmcore.hardware.emv.IntermediateTransactionError

/**
 * Represents an intermediate error reported by the hardware during a transaction.
 */
data class IntermediateErrorEvent(
    val error: IntermediateTransactionError
) : HardwareListenerEvent()
