package com.stripe.stripeterminal.internal.common.adapter

/**
 * Called when battery polling has ended.
 */
internal object EndBatteryInfoPollingCallback : () -> Unit {

    /**
     * No work is needed when polling ends; this serves as a no-op callback.
     */
    override fun invoke() {
        // Do nothing
    }
}
