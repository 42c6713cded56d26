package com.stripe.stripeterminal.internal.common.adapter

import io.reactivex.rxjava3.disposables.Disposable

/**
 * Disposes the target version and reader exception subscriptions once the
 * TMS target version flow is closed.
 */
internal class DisposeUpdateSubscriptions(
    private val updateSubscription: Disposable,
    private val exceptionSubscription: Disposable,
) : () -> Unit {
    /**
     * Runs when the producer closes or is cancelled, so both subscriptions end together and
     * neither outlives the flow.
     */
    override fun invoke() {
        updateSubscription.dispose()
        exceptionSubscription.dispose()
    }
}
