/*
 * Calls tableApi.getTableList and returns its BaseModel, absorbing every failure except coroutine
 * cancellation into a model built by ApiException. A successful call keeps the url, method and
 * body from RequestTrace and reports a non-zero code as phase 2. A thrown failure is reported as
 * phase 1 with request details from the HTTP response or from RequestTrace. A 401 ends the session
 * only when it carries the current non-empty token. Both failure paths clear the request trace.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.table.model.TableListModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import okio.Buffer
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Never throws except on cancellation: any failure of the call is logged and turned into a
 * BaseModel built from ApiException, so callers only need to check code.
 */
internal suspend fun TableRepository.getTableListNoPagingHandled(params: Map<String, Any>): BaseModel<TableListModel> {
    val result: BaseModel<TableListModel>
    // These trace values are read right after the call and are set only on the success path. That
    // is enough, because the catch block never falls through.
    val traceUrl: String?
    val traceMethod: String?
    val traceBody: String?
    try {
        result = tableApi.getTableList(params)
        traceUrl = RequestTrace.CurrentRequest.url()
        traceMethod = RequestTrace.CurrentRequest.method()
        traceBody = RequestTrace.CurrentRequest.body()
    } catch (t: Throwable) {
        // Rethrowing cancellation keeps structured concurrency working; every other throwable is
        // converted below.
        if (t is CancellationException) throw t
        t.printStackTrace()
        var apiUrl: String? = null
        var apiMethod: String? = null
        var apiBody: String? = null
        if (t is HttpException) {
            // The request body is written into an okio Buffer and decoded as UTF-8. Anything over
            // 8192 characters keeps only that prefix plus "...(truncated)", and any exception here
            // gives null.
            t.response()?.raw()?.request?.let {
                apiUrl = it.url.toString()
                apiMethod = it.method
                apiBody = try {
                    val body = it.body
                    if (body != null) {
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        val raw = buffer.readString(Charsets.UTF_8)
                        if (raw.length > 8192) raw.substring(0, 8192) + "...(truncated)" else raw
                    } else null
                } catch (_: Exception) { null }
            }
        }
        // When no raw request was found, as for network or parsing errors, the details fall back
        // to RequestTrace.CurrentRequest.
        if (apiUrl == null) {
            RequestTrace.CurrentRequest.also { r ->
                apiUrl = r.url()
                apiMethod = r.method()
                apiBody = r.body()
            }
        }
        var tidFromResponse: String? = null
        var errorBodyStr: String? = null
        if (t is HttpException) {
            if (t.code() == 401) {
                // The stripped header is compared with SessionCache.userToken. An outdated token,
                // a missing header or an empty current token is only reported, with each token
                // masked to its last four characters.
                val requestToken = t.response()?.raw()?.request?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // Only a 401 for the current, non-empty token invalidates the session
                if (requestToken != currentToken || currentToken.isNullOrEmpty()) {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                            "currentToken" to currentToken?.let { "***" + it.takeLast(4) },
                            "requestUrl" to (apiUrl ?: ""),
                            "requestMethod" to (apiMethod ?: ""),
                            "requestBody" to (apiBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                } else {
                    // The session is invalidated only when the 401 was sent with the token still
                    // held in SessionCache.
                    SessionManager.onUnauthorized()
                }
            }
            val response = t.response()
            // The x-tid header, if the response has one, replaces RequestTrace's xid in the
            // phase-1 report.
            tidFromResponse = response?.headers()?.get("x-tid")
            errorBodyStr = try {
                val source = response?.errorBody()?.source()
                source?.use {
                    val buffer = Buffer()
                    val count = response?.errorBody()?.contentLength() ?: 0L
                    // The read length is capped at 8192 bytes. An unknown length of -1 reads up to
                    // 8192, and a length of 100 reads up to 100.
                    it.read(buffer, if (count >= 0) minOf(8192L, count) else 8192L)
                    buffer.readUtf8()
                }
            } catch (_: Exception) { null }
        }
        // ApiException.from classifies the throwable, and its type name goes into the report next
        // to the resulting code and msg.
        val apiException = ApiException.from(t)
        val response = apiException.toResponse()
        ErrorReporter.report("apiError", mapOf(
            "phase" to 1,
            "exception" to t.javaClass.simpleName,
            "e.code" to if (t is HttpException) t.code() else "",
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to errorBodyStr,
            "type" to apiException.type.name,
            "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (tidFromResponse ?: RequestTrace.CurrentRequest.xid()),
            "requestUrl" to (apiUrl ?: ""),
            "requestMethod" to (apiMethod ?: ""),
            "requestBody" to (apiBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace(),
        ), upload = true)
        // The trace is cleared before returning, so this failed request's details are dropped
        // here.
        RequestTrace.current.clear()
        return response
    }
    // A non-zero code from a completed call is logged with the values captured in the try block,
    // then the trace is cleared. A result with code 0 is returned as is.
    RequestTrace.CurrentRequest.also { r ->
        if (result.code != 0) {
            ErrorReporter.report("apiError", mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to r.xid(),
                "requestUrl" to (traceUrl ?: ""),
                "requestMethod" to (traceMethod ?: ""),
                "requestBody" to (traceBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ), upload = true)
            r.clear()
        }
    }
    return result
}
