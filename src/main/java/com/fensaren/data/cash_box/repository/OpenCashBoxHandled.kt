/*
 * Opens the cash box with the given params and returns the server's BaseModel unchanged. A
 * non-zero code is reported as phase 2 with the trace's URL, method, body and xid, and then the
 * trace is cleared. Any other thrown failure is converted by reportApiFailure.
 */
package com.fensaren.data.cash_box.repository

import com.fensaren.project_common.model.BaseModel
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * 开启收银箱，统一处理上报与 try-catch。
 */
suspend fun openCashBoxHandled(params: Map<String, Any>): BaseModel<Any> {
    return try {
        val response = CashBoxNetSource.getCashBoxApi(null).openCashBox(params)
        val trace = RequestTrace.current
        val requestUrl = trace.url()
        val requestMethod = trace.method()
        val requestBody = trace.body()
        // Zero is the only code treated as success, and on success the trace is left uncleared.
        if (response.code != 0) {
            ErrorReporter.report("apiError", mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to trace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true)
            trace.clear()
        }
        response
    } catch (e: Throwable) {
        // Cancellation is rethrown first so it propagates normally instead of becoming an error
        // model.
        if (e is CancellationException) throw e
        reportApiFailure(e)
    }
}
