package com.stripe.core.logging

/**
 * Defines whether a throwable caught from the uncaught exception handler is 'noisy', i.e.
 * not something internally actionable.
 */
interface NoisyExceptionFilter {
    /**
     * True when the throwable should be left out of crash metrics.
     */
    fun Throwable.isNoisy(): Boolean
}
