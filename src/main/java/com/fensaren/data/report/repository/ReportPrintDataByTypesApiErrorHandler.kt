/*
 * Calls the report print-data endpoint and always hands the caller a BaseModel, never an
 * exception. If the call succeeds but the business code is not 0, the function logs a phase 2
 * error. That log uses the request URL, method and body held by RequestTrace.current, and the
 * trace is reset afterwards. If anything is thrown, the request details come from the raw HTTP
 * response, or from the trace when there is none. A 401 may clear the session, and ApiException
 * turns the error into a response, which is logged as phase 1 and returned.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.ReportPrintDataModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend inline fun ReportRepository.reportPrintDataByTypes(params: Map<String, Any?>): BaseModel<ReportPrintDataModel> {
    return try {
        // The trace values are read before the code check. A response with code 0 is returned as
        // is, and its trace is not reset.
        ReportNetSource.getReportApi(null).getReportPrintDataByTypes(params).also { model ->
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
        // Copies the request body into a buffer and keeps at most 8192 characters. For example, a
        // 10000-character body logs its first 8192 characters followed by "...(truncated)". If
        // writing the body fails, the value becomes null instead of aborting error handling.
        var reqBody: String? = try { rawReq?.body?.let { body -> val buf = okio.Buffer(); body.writeTo(buf); val s = buf.readString(Charsets.UTF_8); if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s } } catch (_: Exception) { null }
        // Errors that are not HTTP errors have no raw request, so all three details fall back to
        // what the trace recorded.
        if (reqUrl == null) { val trace = RequestTrace.current; reqUrl = trace.url(); reqMethod = trace.method(); reqBody = trace.body() }
        var code = 0; var tid: String? = null; var httpMsg: String? = null
        if (http != null) {
            code = http.code()
            if (code == 401) {
                val requestToken = http.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // The session is cleared only when the rejected request carried the token that is
                // still cached and that token is not empty. Otherwise the 401 is only logged, with
                // each token masked down to its last four characters.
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
            // Reads at most 8 KiB of the error body, and a negative content length also falls back
            // to that cap. A 20000-byte body yields only its first 8192 bytes, and any read error
            // yields null.
            httpMsg = try { http.response()?.errorBody()?.source()?.use { s -> val b = okio.Buffer(); val len = http.response()?.errorBody()?.contentLength() ?: 0L; s.read(b, if (len >= 0) minOf(8*1024L, len) else 8*1024L); b.readUtf8() } } catch (_: Exception) { null }
        }
        val ne = ApiException.from(e)
        val errResp = ne.toResponse()
        val causeName = e.cause?.javaClass?.simpleName ?: "null"
        // When the server sent an x-tid header, it replaces the trace's xid in this log entry.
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
        // The trace is reset after logging, so stale request details do not carry into the next
        // call's log. errResp is the function's result.
        RequestTrace.current.clear()
        errResp
    }
}
