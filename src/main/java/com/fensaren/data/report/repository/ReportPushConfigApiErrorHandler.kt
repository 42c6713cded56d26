/*
 * Fetches the report push configuration for one shop and always returns a BaseModel, turning
 * failures into error responses. A reply whose code is not 0 is logged as phase 2 with the request
 * details from RequestTrace.current, and then the trace is reset. A thrown error is logged as
 * phase 1 after its URL, method and body are recovered. These come from the HTTP response's raw
 * request, or from the trace for non-HTTP errors. A 401 sent with the current cached token clears
 * the session through SessionManager.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.ReportPushConfigModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend inline fun ReportRepository.reportPushConfig(shopId: String): BaseModel<ReportPushConfigModel> {
    return try {
        // The request details are captured from the trace first. They matter only when model.code
        // is not 0, because a successful reply skips the log and the reset.
        ReportNetSource.getReportApi(null).getReportPushConfig(shopId).also { model ->
            val trace = RequestTrace.current
            val reqUrl = trace.url()
            val reqMethod = trace.method()
            val reqBody = trace.body()
            if (model.code != 0) {
                ErrorReporter.report("apiError", mapOf(
                    "phase" to 2,
                    "code" to model.code,
                    "msg" to model.msg,
                    "reason" to model.reason,
                    "data" to model.data,
                    "xid" to trace.xid(),
                    "requestUrl" to (reqUrl ?: ""),
                    "requestMethod" to (reqMethod ?: ""),
                    "requestBody" to (reqBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ), upload = true)
                trace.clear()
            }
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        val http = e as? HttpException
        val rawReq = http?.response()?.raw()?.request
        var reqUrl: String? = rawReq?.url?.toString()
        var reqMethod: String? = rawReq?.method
        // The logged body is capped at 8192 characters plus a truncation marker; a 9000-character
        // body loses its last 808 characters. Failures while serializing the body give null.
        var reqBody: String? = try { rawReq?.body?.let { body -> val buf = okio.Buffer(); body.writeTo(buf); val s = buf.readString(Charsets.UTF_8); if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s } } catch (_: Exception) { null }
        // Without an HttpException there is no raw request, so the URL, method and body all come
        // from the trace.
        if (reqUrl == null) { val trace = RequestTrace.current; reqUrl = trace.url(); reqMethod = trace.method(); reqBody = trace.body() }
        var code = 0; var tid: String? = null; var httpMsg: String? = null
        if (http != null) {
            code = http.code()
            if (code == 401) {
                val requestToken = http.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // A 401 for a request that used an older token, or one arriving when no token is
                // cached, leaves the session intact. Such a 401 is only logged with masked tokens.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // tokens are masked before logging
                    ErrorReporter.report("Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                        "currentToken" to "***" + currentToken.takeLast(4),
                        "requestUrl" to (reqUrl ?: ""),
                        "requestMethod" to (reqMethod ?: ""),
                        "requestBody" to (reqBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace(),
                    ))
                }
            }
            tid = http.response()?.headers()?.get("x-tid")
            // Reads up to 8 KiB of the error body, or the whole body if its known length is
            // smaller. Unknown lengths use the 8 KiB cap, and any exception turns the message into
            // null.
            httpMsg = try { http.response()?.errorBody()?.source()?.use { s -> val b = okio.Buffer(); val len = http.response()?.errorBody()?.contentLength() ?: 0L; s.read(b, if (len >= 0) minOf(8*1024L, len) else 8*1024L); b.readUtf8() } } catch (_: Exception) { null }
        }
        val ne = ApiException.from(e)
        val errResp = ne.toResponse()
        val causeName = e.cause?.javaClass?.simpleName ?: "null"
        // The x-tid response header takes priority over the trace xid, so the entry can be matched
        // to the server's record.
        ErrorReporter.report("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (http != null) http.code() else ""),
            "code" to errResp.code,
            "msg" to errResp.msg,
            "httpMsg" to httpMsg,
            "type" to ne.type.name,
            "cause" to causeName,
            "xid" to (tid ?: RequestTrace.current.xid()),
            "requestUrl" to (reqUrl ?: ""),
            "requestMethod" to (reqMethod ?: ""),
            "requestBody" to (reqBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        // Resetting here clears the trace before the error response is returned to the caller.
        RequestTrace.current.clear()
        errResp
    }
}
