/*
 * Fetches the top dish category detail report and adds failure diagnostics around the call. On
 * success, the URL, method and body are read from the shared RequestTrace right after the call. On
 * a thrown error, they come from the failed HttpException's raw request, with RequestTrace as the
 * fallback. A 401 ends the session only when the request carried the current cached token;
 * otherwise it is only logged. Every failure other than a cancellation is turned into an error
 * BaseModel through ApiException and logged as phase 1, and a returned result with a non-zero code
 * is logged as phase 2.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.TopDishCategoryDetailReportModel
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
 * Loads the top dish category detail report. Failed calls and non-zero result codes are logged;
 * a failed call is turned into the error response of its [ApiException].
 */
suspend fun topDishCategoryDetailReport(params: Map<String, Any?>): BaseModel<TopDishCategoryDetailReportModel> {
    val xid = RequestTrace
    var dApi: ReportApi? = null
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val result = try {
        dApi = ReportNetSource.getReportApi(null)
        // Trace values are captured inside also, straight after the call returns, so they describe
        // this request rather than whatever RequestTrace holds later.
        dApi.getTopDishCategoryDetailReport(params).also {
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
            // The body is written into an okio Buffer and cut to 8192 characters plus
            // "...(truncated)", so a 20000-character body logs only its first 8192; any error
            // while reading leaves the body null.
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
        // Reached for non-HTTP failures and for HTTP failures whose raw request gave no URL; both
        // then use the values RequestTrace holds.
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
                // The "Bearer " prefix is stripped so the header value can be compared directly
                // with the token from TokenCache.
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
            // When the server sends an x-tid header, the phase 1 log uses it in place of
            // RequestTrace's xid.
            tid = httpEx.response()?.headers()?.get("x-tid")
            httpMsg = try {
                httpEx.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // At most 8192 bytes are read: a length of 300 reads 300, 20000 reads 8192,
                    // and an unknown length of -1 also reads 8192; use closes the source
                    // afterwards.
                    val contentLength = httpEx.response()?.errorBody()?.contentLength() ?: 0L
                    source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (ignored: Exception) {
                null
            }
        }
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
        // RequestTrace is cleared on both logging paths, while a zero-code result returns without
        // clearing it.
        xid.clear()
        return errorResp
    }
    // A non-zero code is logged as an error even though the call returned, but the result is still
    // handed back unchanged to the caller.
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
