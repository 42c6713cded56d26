/*
 * Fetches the clerk list for a shop and returns the server's BaseModel unchanged. A non-zero
 * business code is reported with request details from RequestTrace.current, and then that trace is
 * cleared. Thrown failures go to reportApiFailure, which builds the error model that is returned.
 */
package com.fensaren.data.cash_box.repository

import com.fensaren.data.cash_box.model.ClerkListModel
import com.fensaren.project_common.model.BaseModel
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * 获取收银员列表，统一处理上报与 try-catch。
 */
suspend fun getClerkListHandled(shopId: String): BaseModel<ClerkListModel> {
    return try {
        val response = CashBoxNetSource.getCashBoxApi(null).getClerkList(shopId)
        // Request details are taken from the current trace after the call returns, not from the
        // response.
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
        // Cancellation is rethrown so it propagates normally instead of being reported as an API
        // error.
        if (e is CancellationException) throw e
        // Thrown failures become a BaseModel, so this function never throws except on
        // cancellation.
        reportApiFailure(e)
    }
}
