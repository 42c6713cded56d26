/*
 * Dagger module that supplies two uncaught exception handlers, told apart by the EventLogging and
 * HealthMetricLogging qualifiers, plus the NoisyExceptionFilter that the health handler needs. The
 * bindings are unscoped, so each injection gets a new instance.
 */
package com.stripe.core.logging.dagger

import com.stripe.core.logging.EventLoggingUncaughtExceptionHandler
import com.stripe.core.logging.HealthMetricLoggingUncaughtExceptionHandler
import com.stripe.core.logging.NoisyExceptionFilter
import com.stripe.core.logging.NoisyExceptionFilterAndroidImpl
import com.stripe.jvmcore.logging.EventLogger
import com.stripe.jvmcore.logging.HealthLoggerBuilder

import dagger.Module
import dagger.Provides

@Module
object CrashHandlingModule {
    @Provides
    @EventLogging
    fun provideEventLoggingUncaughtExceptionHandler(
        eventLogger: EventLogger
    ): Thread.UncaughtExceptionHandler {
        return EventLoggingUncaughtExceptionHandler(eventLogger)
    }

    @Provides
    @HealthMetricLogging
    fun provideHealthMetricLoggingUncaughtExceptionHandler(
        healthLoggerBuilder: HealthLoggerBuilder,
        noisyExceptionFilter: NoisyExceptionFilter
    ): Thread.UncaughtExceptionHandler {
        return HealthMetricLoggingUncaughtExceptionHandler(
            healthLoggerBuilder = healthLoggerBuilder,
            filter = noisyExceptionFilter
        )
    }

    /**
     * The Android filter treats a DeadSystemException anywhere in a throwable's cause or
     * suppressed chain as noisy.
     */
    @Provides
    fun provideNoisyExceptionFilter(): NoisyExceptionFilter {
        return NoisyExceptionFilterAndroidImpl()
    }
}
