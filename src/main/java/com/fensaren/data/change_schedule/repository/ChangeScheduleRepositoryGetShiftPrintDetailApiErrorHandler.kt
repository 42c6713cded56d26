/*
 * Wraps the shift print detail call so that every failure comes back as a BaseModel instead of
 * propagating. A successful call takes its request URL, method and body from RequestTrace. A
 * thrown error takes them from the HTTP exception's raw request, or from the trace when none is
 * available. The error is then handled for a 401, its x-tid header and a capped error body are
 * read, and it is converted through ApiException and logged as phase 1. A response with a non-zero
 * code is logged as phase 2, and RequestTrace is cleared whenever something was logged.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.ChangeScheduleApi
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

// Calls the API and reports failed calls and non-zero result codes together with the request details.
private suspend inline fun ChangeScheduleNetSource.getShiftPrintDetailWithErrorHandling(
    api: ChangeScheduleApi,
    shiftId: String
): BaseModel<PrintShiftDetailModel> {
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val res: BaseModel<PrintShiftDetailModel>
    try {
        res = api.getShiftPrintDetail(shiftId)
        // The trace is queried only after the call has returned, and only for logging a possible
        // non-zero code later.
        val trace = RequestTrace.current
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        val http = e as? HttpException
        if (http != null) {
            // The request body is copied into an okio Buffer and cut at 8192 characters. A
            // 10000-character body keeps its first 8192 characters plus the "...(truncated)"
            // marker.
            val req = http.response()?.raw()?.request
            requestUrl = req?.url?.toString()
            requestMethod = req?.method
            requestBody = try {
                req?.body?.let { b ->
                    val buffer = Buffer(); b.writeTo(buffer); buffer.readUtf8().let { s ->
                        if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                    }
                }
            } catch (ex: Exception) {
                // If the body cannot be read, it is left null so the original exception is still
                // reported.
                null
            }
        }
        // Non-HTTP failures, such as I/O errors, or responses without a raw request fall back to
        // the current trace.
        if (requestUrl == null) {
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }
        var xid: String? = null
        var httpMsg: String? = null
        if (http != null) {
            // A 401 only ends the session when it was sent with the token that is still current
            if (http.code() == 401) {
                // The "Bearer " prefix is stripped so the header value can be compared with the
                // cached token. A mismatch or empty token only logs, with both tokens masked as
                // "***" or "".
                val requestTokenStr = http.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentTokenStr = TokenCache.currentToken()
                if (requestTokenStr == currentTokenStr && currentTokenStr.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to (if (requestTokenStr.isNullOrEmpty()) "" else "***"),
                            "currentToken" to (if (currentTokenStr.isEmpty()) "" else "***"),
                            "requestUrl" to requestUrl.orEmpty(),
                            "requestMethod" to requestMethod.orEmpty(),
                            "requestBody" to requestBody.orEmpty(),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                }
            }
            xid = http.response()?.headers()?.get("x-tid")
            httpMsg = try {
                http.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    // An unknown length of -1 reads up to 8192 bytes, a known length of 300 reads
                    // 300, and a missing error body gives 0.
                    val contentLength = http.response()?.errorBody()?.contentLength() ?: 0L
                    source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }
        // The throwable is mapped into a response model, so callers receive a BaseModel for every
        // failure other than cancellation, which is rethrown.
        val apiEx = ApiException.from(e)
        val res = apiEx.toResponse()
        val cause = e.cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1, "exception" to e.javaClass.simpleName,
                "e.code" to (http?.code() ?: ""), "code" to res.code,
                "msg" to res.msg, "httpMsg" to httpMsg,
                "type" to apiEx.type.name, "cause" to cause,
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to requestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace(),
            ), upload = true
        )
        // Clearing happens only after both log calls have read the trace.
        RequestTrace.current.clear()
        return res
    }
    // The call completed, but the server reported a failure code. It is logged with reason and
    // data, and the result is still returned unchanged.
    if (res.code != 0) {
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2, "code" to res.code, "msg" to res.msg,
                "reason" to res.reason, "data" to res.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to requestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace(),
            ), upload = true
        )
        RequestTrace.current.clear()
    }
    return res
}
