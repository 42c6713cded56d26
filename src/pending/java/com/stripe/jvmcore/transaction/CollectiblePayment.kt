/*
 * Holds a payment, its EMV interface type and the transactionSupportsSca flag, which default to
 * null or false.
 */
package com.stripe.jvmcore.transaction

import com.stripe.jvmcore.hardware.emv.InterfaceType
import com.stripe.jvmcore.transaction.payment.Payment

data class CollectiblePayment(
    val payment: Payment? = null,
    val interfaceType: InterfaceType? = null,
    val transactionSupportsSca: Boolean = false,
)
