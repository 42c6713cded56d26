/*
 * Wraps the coupon-count call on the CRM API so that every failure except cancellation comes back
 * as a BaseModel instead of being thrown. The request's URL, method and body are taken either from
 * RequestTrace.CurrentRequest after a successful call or from the raw request inside an
 * HttpException, and are added to each report. A 401 is checked against the cached session token
 * before SessionManager is told. Call failures are uploaded through ErrorReporter as phase 1, and
 * replies with a non-zero code as phase 2. RequestTrace.CurrentRequest is cleared after either
 * report, but it is left as is after a clean reply.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.crm.model.CountModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

// Keeps only a short prefix so that tokens never reach the reports in full.
private fun maskToken(token: String?): String? =
    token?.let { if (it.isEmpty()) it else it.take(4) + "***" }

/**
 * Any failure of the call other than a cancellation is reported and turned into an error model, so
 * the caller gets a BaseModel back instead of an exception. A non-zero code in a successful reply
 * is also reported but returned unchanged.
 */
internal suspend fun CRMRepository.fetchCouponCount(params: Map<String, String>): BaseModel<CountModel> {
    // These stay null until the call returns or fails, and the reports write a null as an empty
    // string.
    var currentUrl: String? = null
    var currentMethod: String? = null
    var currentBody: String? = null
    val response = try {
        val result = crmApi.getAvailableCouponCount(params)
        // They are read only after the call returns, so they describe the request that was just
        // made.
        currentUrl = RequestTrace.CurrentRequest.url()
        currentMethod = RequestTrace.CurrentRequest.method()
        currentBody = RequestTrace.CurrentRequest.body()
        result
    } catch (e: Throwable) {
        // Cancellation is rethrown so that coroutine cancellation is never turned into an error
        // model.
        if (e is CancellationException) throw e
        e.printStackTrace()
        if (e is HttpException) {
            val request = e.response()?.raw()?.request
            currentUrl = request?.url?.toString()
            currentMethod = request?.method
            // The body is written into a buffer and cut at 8192 characters plus a marker, so a
            // 10000-character body is reported as its first 8192 characters followed by
            // "...(truncated)". If writing the body fails, null is kept.
            currentBody = request?.body?.let {
                try {
                    val buffer = Buffer()
                    it.writeTo(buffer)
                    val s = buffer.readString(Charsets.UTF_8)
                    if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                } catch (ex: Exception) {
                    null
                }
            }
        }
        // Non-HTTP failures fall back to the trace values, and so does an HttpException that has
        // no raw request URL.
        if (currentUrl == null) {
            currentUrl = RequestTrace.CurrentRequest.url()
            currentMethod = RequestTrace.CurrentRequest.method()
            currentBody = RequestTrace.CurrentRequest.body()
        }

        // Only a 401 for the current, non-empty token invalidates the session; others are stale and just reported.
        if (e is HttpException && e.code() == 401) {
            val request = e.response()?.raw()?.request
            val requestToken = request?.header("Authorization")?.removePrefix("Bearer ")
            val cachedToken = SessionCache.userToken
            // An empty cached token means there is no session, so even a matching empty token does
            // not call onUnauthorized.
            if (requestToken == cachedToken && cachedToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                // Only masked prefixes of both tokens are sent, so "abcdefgh" is reported as
                // "abcd***".
                ErrorReporter.report("Exception", mapOf<String, String?>(
                    "msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                    "requestToken" to maskToken(requestToken),
                    "currentToken" to maskToken(cachedToken),
                    "requestUrl" to (currentUrl ?: ""),
                    "requestMethod" to (currentMethod ?: ""),
                    "requestBody" to (currentBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace()
                ))
            }
        }

        // The server's x-tid header, when present, is reported instead of the trace's xid.
        val xTid = (e as? HttpException)?.response()?.headers()?.get("x-tid")

        // Reads at most 8 KiB of the error body.
        val httpMsg = try {
            (e as? HttpException)?.response()?.errorBody()?.source()?.use { source ->
                val buf = Buffer()
                // A missing length counts as 0 and an unknown length (-1) as 8192. A single read
                // takes at most min(8192, length) bytes: 300 bytes for a 300-byte body, 8192 for a
                // 20000-byte one.
                val limit = (e as? HttpException)?.response()?.errorBody()?.contentLength() ?: 0L
                source.read(buf, if (limit >= 0) minOf(8192, limit) else 8192)
                buf.readUtf8()
            }
        } catch (ex: Exception) { null }

        // ApiException.from classifies the throwable, and its error model is both reported and
        // returned to the caller.
        val apiException = ApiException.from(e)
        val errorResponse: BaseModel<CountModel> = apiException.toResponse()
        // Only the immediate cause's class name is used, and the string "null" is used when there
        // is no cause.
        val rootCause = e.cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to rootCause,
            "xid" to (xTid ?: RequestTrace.CurrentRequest.xid()),
            "requestUrl" to (currentUrl ?: ""),
            "requestMethod" to (currentMethod ?: ""),
            "requestBody" to (currentBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()), upload = true)
        // The trace is cleared only after the report, because the report reads xid from it when
        // there is no x-tid header.
        RequestTrace.CurrentRequest.clear()
        return errorResponse
    }
    // This reply parsed but carries a non-zero code. It is reported with its reason and data and
    // is still returned unchanged.
    if (response.code != 0) {
        ErrorReporter.report("apiError", mapOf(
            "phase" to 2,
            "code" to response.code,
            "msg" to response.msg,
            "reason" to response.reason,
            "data" to response.data,
            "xid" to RequestTrace.CurrentRequest.xid(),
            "requestUrl" to (currentUrl ?: ""),
            "requestMethod" to (currentMethod ?: ""),
            "requestBody" to (currentBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()), upload = true)
        // As in the failure path, clearing comes after the report, which reads xid from the trace.
        RequestTrace.CurrentRequest.clear()
    }
    return response
}
