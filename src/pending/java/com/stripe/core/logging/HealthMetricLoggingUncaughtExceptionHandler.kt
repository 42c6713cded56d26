/*
 * Counts uncaught exceptions as a health metric in the application domain's error scope, skipping
 * any that the supplied NoisyExceptionFilter marks as noisy. The class delegates to that filter,
 * which is why isNoisy can be called directly on the throwable.
 */
package com.stripe.core.logging

import com.stripe.jvmcore.logging.HealthLogger
import com.stripe.jvmcore.logging.HealthLoggerBuilder
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.application.ApplicationDomain
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.application.ErrorScope

class HealthMetricLoggingUncaughtExceptionHandler(
    healthLoggerBuilder: HealthLoggerBuilder,
    filter: NoisyExceptionFilter
) : Thread.UncaughtExceptionHandler, NoisyExceptionFilter by filter {
    /**
     * [HealthLogger] limited to domain [ApplicationDomain] and scope [ErrorScope].
     */
    private val healthLogger = healthLoggerBuilder
        .DomainedBuilder(
            ApplicationDomain::class.java,
            ApplicationDomain.Builder::class.java
        ) { domain -> application = domain }
        .ScopedBuilder(ErrorScope::class.java, ErrorScope.Builder::class.java) { scope -> error = scope }
        .build()

    override fun uncaughtException(t: Thread, e: Throwable) {
        // A noisy throwable produces no counter increment and is not passed on anywhere else.
        if (!e.isNoisy()) {
            // Records the exception class, the class of the top stack frame (empty if the trace is
            // empty) and the direct cause's class, or "none" if there is no cause.
            healthLogger.incrementCounter(
                attributes = mapOf(
                    "type" to e.javaClass.name,
                    "classname" to e.stackTrace.getOrNull(0)?.className.orEmpty(),
                    "cause" to (e.cause?.javaClass?.name ?: "none")
                )
            ) { event ->
                crash = event
            }
        }
    }
}
