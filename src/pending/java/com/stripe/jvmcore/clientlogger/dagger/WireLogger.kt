/*
 * LogWriter decorator that forwards every call to the wrapped writer, appending the filename only
 * in the two error overloads; debug, info, verbose and warning calls pass through unchanged.
 */
package com.stripe.jvmcore.clientlogger.dagger

import com.stripe.jvmcore.logwriter.LogWriter

class WireLogger(
    private val writer: LogWriter,
    private val filename: String
) : LogWriter {
    override fun d(tag: String, message: String) {
        writer.d(tag, message)
    }

    override fun e(tag: String, message: String?, throwable: Throwable?) {
        // A null message prints as "null" in this template, followed by the filename.
        writer.e(tag, "$message $filename", throwable)
    }

    override fun i(tag: String, message: String) {
        writer.i(tag, message)
    }

    override fun v(tag: String, message: String) {
        writer.v(tag, message)
    }

    override fun w(tag: String, message: String) {
        writer.w(tag, message)
    }
    override fun e(tag: String, message: String) {
        writer.e(tag, "$message $filename")
    }

    override fun w(tag: String, message: String?, throwable: Throwable?) {
        writer.w(tag, message, throwable)
    }

    override fun w(tag: String, throwable: Throwable) {
        writer.w(tag, throwable)
    }
}
