/*
 * Calls the print content endpoint and returns its BaseModel, with the same failure handling as
 * the delivery variant. A thrown error, other than cancellation, goes to failureResult for a phase
 * 1 report. A response is paired with the URL, method and body from RequestTrace.CurrentRequest. A
 * nonzero code is uploaded as a phase 2 apiError and clears the trace.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.model.BaseModel
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

suspend fun PrinterRepository.queryPrintContentLogged(params: Map<String, Any>): BaseModel<Map<String, Any>> {
    val response = try {
        printerApi.queryPrintContent(params)
    } catch (e: Throwable) {
        // Rethrowing cancellation keeps coroutine cancellation working instead of producing a
        // failure model.
        if (e is CancellationException) throw e
        return failureResult(e, null, null, null)
    }
    val trace = RequestTrace.CurrentRequest
    var requestUrl: String? = null
    var requestMethod: String? = null
    val requestBody = try {
        requestUrl = trace.url()
        requestMethod = trace.method()
        trace.body()
    } catch (e: Throwable) {
        return failureResult(e, requestUrl, requestMethod, null)
    }
    // Failed codes are reported but returned as-is, so callers must still check the code.
    if (response.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to trace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        trace.clear()
    }
    return response
}
