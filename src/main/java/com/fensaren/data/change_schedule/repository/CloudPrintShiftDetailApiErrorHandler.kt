/*
 * Calls the cloud print shift detail endpoint with the given params and returns its BaseModel
 * unchanged. If the call throws, handleApiError builds the failure model instead. If a response
 * arrives with a nonzero code, it is logged as a phase 2 apiError together with the traced url,
 * method and body. The shared RequestTrace info is then cleared.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.model.BaseModel
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ChangeScheduleNetSource.cloudPrintShiftDetailApiErrorHandler(params: Map<String, Any?>): BaseModel<Any> {
    var url: String? = null
    var method: String? = null
    var requestBody: String? = null
    val result: BaseModel<Any>
    try {
        result = changeScheduleApi.cloudPrintShiftDetail(params)
        url = RequestTrace.current.url()
        method = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        // trace values read before the failure are reused for the error report
        return handleApiError(e, url, method)
    }
    // Only zero counts as success. Any other code, positive or negative, is logged here but still
    // returned to the caller as it is.
    if (result.code != 0) {
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (url ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true
        )
        RequestTrace.current.clear()
    }
    return result
}
