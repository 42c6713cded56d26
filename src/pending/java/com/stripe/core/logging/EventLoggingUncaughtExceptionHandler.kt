/*
 * Reports every uncaught exception as a crash event, with no filtering: the throwable and its
 * thread are converted by toLogModel and passed to EventLogger.logCrashEvent.
 */
package com.stripe.core.logging

import com.stripe.jvmcore.logging.EventLogger
import com.stripe.jvmcore.logging.toLogModel
import com.stripe.proto.model.observability.schema.crash.Event

class EventLoggingUncaughtExceptionHandler(
    private val eventLogger: EventLogger
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(t: Thread, e: Throwable) {
        eventLogger.logCrashEvent(
            Event(
                e.toLogModel(t)
            )
        )
    }
}
