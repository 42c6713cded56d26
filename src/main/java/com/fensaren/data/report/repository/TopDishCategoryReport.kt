/*
 * Fetches the top dish category report and records diagnostics whenever the call fails or returns
 * an error code. Request details are taken from RequestTrace after a normal return. After a throw,
 * they come from the HttpException's raw OkHttp request first and RequestTrace second. A 401 whose
 * bearer token matches the non-empty cached token triggers SessionManager.onUnauthorized(); any
 * other 401 is logged and ignored. Thrown errors become the response of ApiException.from, logged
 * as phase 1, and non-zero result codes are logged as phase 2 with the result returned as is.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.TopDishCategoryReportModel
import com.fensaren.data.report.request.ReportApi
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Loads the top dish category report. Failed calls and non-zero result codes are logged;
 * a failed call is turned into the error response of its [ApiException].
 */
suspend fun topDishCategoryReport(params: Map<String, Any?>): BaseModel<TopDishCategoryReportModel> {
    val xid = RequestTrace
    var dApi: ReportApi? = null
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val result = try {
        dApi = ReportNetSource.getReportApi(null)
        // The also block reads the trace immediately after the call, while it still reflects this
        // request.
        dApi.getTopDishCategoryReport(params).also {
            requestUrl = xid.url()
            requestMethod = xid.method()
            requestBody = xid.body()
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        val isHttpException = e is HttpException
        if (isHttpException) {
            requestUrl = (e as HttpException).response()?.raw()?.request?.url?.toString()
            requestMethod = e.response()?.raw()?.request?.method
            // The request body is serialized into a Buffer and limited to 8192 characters; for
            // example, 9000 characters become the first 8192 followed by "...(truncated)". Read
            // failures yield null instead of propagating.
            requestBody = try {
                val body = e.response()?.raw()?.request?.body
                if (body != null) {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    buffer.readString(Charsets.UTF_8).let {
                        if (it.length > 8192) it.substring(0, 8192) + "...(truncated)" else it
                    }
                } else null
            } catch (ignored: Exception) { null }
        }
        // Only when the HttpException offered no URL, or the failure was not an HttpException at
        // all, does the trace supply URL, method and body.
        if (requestUrl == null) {
            requestUrl = xid.url()
            requestMethod = xid.method()
            requestBody = xid.body()
        }
        var tid: String? = null
        var httpMsg: String? = null
        if (isHttpException) {
            val httpEx = e as HttpException
            if (httpEx.code() == 401) {
                // The header value has the "Bearer " prefix removed so it matches the raw token
                // format kept in TokenCache.
                val requestToken = httpEx.response()?.raw()?.request?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // Only a 401 for the current, non-empty token ends the session
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            // Only the token tails are logged
                            "requestToken" to requestToken?.takeLast(6),
                            "currentToken" to currentToken.takeLast(6),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            // The x-tid response header, if present, takes priority over RequestTrace's xid in the
            // phase 1 log.
            tid = httpEx.response()?.headers()?.get("x-tid")
            httpMsg = try {
                httpEx.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // The read is capped at 8192 bytes: a declared length of 500 reads 500, while
                    // -1 (unknown) or anything larger reads 8192; use closes the source, and
                    // errors give null.
                    val contentLength = httpEx.response()?.errorBody()?.contentLength() ?: 0L
                    source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (ignored: Exception) {
                null
            }
        }
        // The error response is built from the exception itself, so its code and msg come from
        // ApiException, not from the HTTP body read above.
        val apiError = ApiException.from(e)
        val errorResp = apiError.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (isHttpException) (e as HttpException).code() else ""),
                "code" to errorResp.code,
                "msg" to errorResp.msg,
                "httpMsg" to httpMsg,
                "type" to apiError.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: xid.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        xid.clear()
        return errorResp
    }
    // A zero code skips logging and leaves RequestTrace uncleared; any other code logs msg, reason
    // and data before returning the same result.
    if (result.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to xid.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        xid.clear()
    }
    return result
}
