package com.stripe.core.logging

import android.os.DeadSystemException

class NoisyExceptionFilterAndroidImpl : NoisyExceptionFilter {
    private fun Throwable?.shouldFilterOutNoisyException(dejaVu: MutableSet<Throwable>): Boolean =
        when {
            // A DeadSystemException means the Android system is going away; it is not a crash
            // worth tracking, so it is filtered out.
            this is DeadSystemException -> true

            // dejaVu stops looping on cyclic cause or suppressed chains.
            this == null || this in dejaVu -> false
            else -> {
                dejaVu.add(this)
                // Any noisy suppressed or cause throwable, at any depth, makes the whole throwable
                // noisy.
                suppressed.any { it.shouldFilterOutNoisyException(dejaVu) } ||
                    cause.shouldFilterOutNoisyException(dejaVu)
            }
        }

    override fun Throwable.isNoisy() = shouldFilterOutNoisyException(mutableSetOf())
}
