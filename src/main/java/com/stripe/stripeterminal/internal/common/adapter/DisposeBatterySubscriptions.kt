package com.stripe.stripeterminal.internal.common.adapter

import io.reactivex.rxjava3.disposables.Disposable

/**
 * Disposes the reader info, reader exception and device busy subscriptions once the
 * battery info flow is closed.
 */
internal class DisposeBatterySubscriptions(
    private val subscription: Disposable,
    private val exceptionSubscription: Disposable,
    private val deviceBusySubscription: Disposable,
) : () -> Unit {
    /**
     * Runs on close or cancellation, so all three subscriptions end with the battery info flow.
     */
    override fun invoke() {
        subscription.dispose()
        exceptionSubscription.dispose()
        deviceBusySubscription.dispose()
    }
}
