/*
 * Holds one snapshot of reader and transaction state that handlers receive as new and old values.
 * Every field defaults to null or NO_CARD, so ApplicationData() carries no summaries and no card.
 */
package com.stripe.stripeterminal.internal.common.transaction

import com.stripe.core.hardware.tipping.TipSelectionResult
import com.stripe.core.readerconnection.ConnectionSummary
import com.stripe.core.readerupdate.UpdateSummary
import com.stripe.core.transaction.Summary
import com.stripe.jvmcore.hardware.emv.CardStatus

internal data class ApplicationData(
    val connectionSummary: ConnectionSummary? = null,
    val summary: Summary? = null,
    val updateSummary: UpdateSummary? = null,
    val cardStatus: CardStatus = CardStatus.NO_CARD,
    val tipSelectionResult: TipSelectionResult? = null)
