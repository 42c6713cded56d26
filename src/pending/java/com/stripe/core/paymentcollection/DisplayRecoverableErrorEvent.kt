package com.stripe.core.paymentcollection

import com.stripe.core.hardware.paymentcollection.RecoverableErrorModel

/**
 * Asks for a recoverable error to be shown to the user.
 *
 * @property model A [RecoverableErrorModel] describing the error to display.
 */
data class DisplayRecoverableErrorEvent(
    val model: RecoverableErrorModel
) : UserInteractionEvent()
