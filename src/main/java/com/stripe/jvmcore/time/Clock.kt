/*
 * Abstracts wall-clock and elapsed time so callers can swap real and test time sources.
 */
package com.stripe.jvmcore.time

import java.time.Instant
import java.util.concurrent.TimeUnit

interface Clock {
    fun currentTimeMillis(): Long

    fun elapsedTimeMillis(): Long

    fun currentInstant(): Instant {
        return Instant.ofEpochMilli(currentTimeMillis())
    }

    fun currentTimeSeconds(): Long {
        // Truncates toward zero, so 1999 ms gives 1 s.
        return TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis())
    }
}
