/*
 * Supplies controllable time for tests by sending both clock readings to a replaceable strategy.
 * It starts at a constant zero, and setTimeMillis or setLocalDate swap in a new constant strategy,
 * so readings stay fixed until changed again.
 */
package com.stripe.jvmcore.time

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.ZonedDateTime

class TestClock(
    private var strategy: Strategy = ConstantStrategy(0),
) : Clock {
    interface Strategy {
        fun currentTimeMillis(): Long

        /**
         * Elapsed time equals wall time unless a strategy overrides it.
         */
        fun elapsedTimeMillis(): Long = currentTimeMillis()
    }

    class ConstantStrategy(
        private val currentTimeMillis: Long,
    ) : Strategy {
        override fun currentTimeMillis(): Long = currentTimeMillis
    }

    constructor(currentTimeMillis: Long) : this(ConstantStrategy(currentTimeMillis))

    constructor(zdt: ZonedDateTime) : this(zdt.toInstant().toEpochMilli())

    override fun currentTimeMillis(): Long = strategy.currentTimeMillis()

    override fun elapsedTimeMillis(): Long = strategy.elapsedTimeMillis()

    fun setLocalDate(date: LocalDate) {
        // Fixes the time at 01:01 UTC on the given date and replaces any custom strategy.
        setTimeMillis(
            ZonedDateTime
                .of(
                    LocalDateTime.of(date, LocalTime.of(1, 1)),
                    ZoneOffset.UTC,
                ).toInstant()
                .toEpochMilli(),
        )
    }

    fun setTimeMillis(currentTimeMillis: Long) {
        strategy = ConstantStrategy(currentTimeMillis)
    }
}
