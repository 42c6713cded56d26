package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.jvmcore.hardware.status.ReaderEvent
import io.reactivex.rxjava3.functions.Predicate

/**
 * Predicate which determines whether an event is actually a card removed event.
 */
internal object CardRemovedPredicate : Predicate<ReaderEvent> {

    /**
     * Only CARD_REMOVED passes; every other reader event is filtered out.
     */
    override fun test(it: ReaderEvent): Boolean =
        it == ReaderEvent.CARD_REMOVED
}
