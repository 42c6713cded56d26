/*
 * Fetches receipt template details by passing the caller's params map to the printer API as is. A
 * reply with a nonzero code is reported as a phase 2 apiError from RequestTrace data, and the
 * trace is then cleared. An exception is reported as phase 1, and ApiException turns it into the
 * returned BaseModel. The URL, method and body are pulled from the HTTP error response when there
 * is one, otherwise from RequestTrace. A 401 ends the session only if it was sent with the current
 * token.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * Never rethrows except on cancellation: every other failure is logged and returned as the
 * response built by ApiException, so callers check code instead of catching.
 */
suspend fun PrinterRepository.queryReceiptTemplateDetail(
    params: Map<String,String>
): BaseModel<NewReceiptTemplateModel> {
    return try {
        // The params go out unchanged. A reply with code 0 comes back as is, with its template
        // data.
        val resp = printerApi.queryReceiptsTemplateDetail(
            params
        )
        // The trace is captured immediately after the call so it still describes this request.
        // Code 0 skips both the report and the clear.
        val trace = RequestTrace.current
        val rUrl = trace.url()
        val rMethod = trace.method()
        val rBody = trace.body()
        if (resp.code != 0) {
            ErrorReporter.report("apiError", mapOf(
                "phase" to 2,
                "code" to resp.code,
                "msg" to resp.msg,
                "reason" to resp.reason,
                "data" to resp.data,
                "xid" to trace.xid(),
                "requestUrl" to (rUrl ?: ""),
                "requestMethod" to (rMethod ?: ""),
                "requestBody" to (rBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ), upload = true)
            // Clearing must follow the report, because the report pulls the xid and request fields
            // from this trace.
            trace.clear()
        }
        resp
    } catch (e: Throwable) {
        // CancellationException is rethrown so structured concurrency still cancels the caller.
        if (e is CancellationException) throw e
        e.printStackTrace()

        // 先捕获请求信息，再记录日志并清空 RequestTrace
        // 对 HttpException 直接从底层响应提取请求信息
        var rUrl: String? = null
        var rMethod: String? = null
        var rBody: String? = null
        var xTid: String? = null
        var httpErrMsg: String? = null
        if (e is retrofit2.HttpException) {
            // The request behind the HTTP error is read from the raw OkHttp response, headers
            // included.
            val req = e.response()?.raw()?.request
            rUrl = req?.url?.toString()
            rMethod = req?.method
            try {
                val body = req?.body
                if (body != null) {
                    val buf = okio.Buffer()
                    body.writeTo(buf)
                    val str = buf.readString(Charsets.UTF_8)
                    // Text over 8192 characters is cut, so 9000 characters become 8192 plus the
                    // truncated marker. A serialising failure leaves rBody null.
                    rBody = if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                }
            } catch (_: Exception) { /* ignore */ }
        }
        // 兜底：如果 HttpException 没提取到或非 HttpException，从 RequestTrace 获取
        if (rUrl == null) {
            val trace = RequestTrace.current
            rUrl = trace.url()
            rMethod = trace.method()
            rBody = trace.body()
        }

        if (e is retrofit2.HttpException) {
            if (e.code() == 401) {
                // 收到HTTP 401，检查是否由旧请求或空请求引起
                // 如果Authorization header不存在或不匹配当前token，忽略此401
                val req = e.response()?.raw()?.request
                val authHeader = req?.header("Authorization")
                val requestToken = if (authHeader != null) {
                    // Strips a leading "Bearer " to get the bare token. With no header the value
                    // is null, so the mismatch branch logs and ignores the 401.
                    authHeader.removePrefix("Bearer ")
                } else {
                    null
                }
                val currentToken = SessionCache.userToken

                // Token不匹配或当前Token为空，忽略此401并记录
                if (requestToken != currentToken || currentToken.isEmpty()) {
                    // The report carries only the last four characters of each token.
                    ErrorReporter.report("Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.takeLast(4),
                        "currentToken" to currentToken.takeLast(4),
                        "requestUrl" to (rUrl ?: ""),
                        "requestMethod" to (rMethod ?: ""),
                        "requestBody" to (rBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace(),
                    ))
                } else {
                    // Token匹配但收到401，说明当前Token确实失效了
                    SessionManager.onUnauthorized()
                }
            }
            // The x-tid response header is taken as the xid when present; otherwise RequestTrace
            // supplies it below.
            xTid = e.response()?.headers()?.get("x-tid")
            // 捕获 HTTP 错误 body
            try {
                val errBody = e.response()?.errorBody()
                if (errBody != null) {
                    val source = errBody.source()
                    httpErrMsg = source.use { bs ->
                        val buffer = okio.Buffer()
                        // The error body read is limited to min(8192, length). Lengths of 500,
                        // 50000 and unknown (-1) cap it at 500, 8192 and 8192 bytes. A single read
                        // may return less.
                        val maxLen = (errBody.contentLength()).let { if (it >= 0) minOf(8192L, it) else 8192L }
                        bs.read(buffer, maxLen)
                        buffer.readUtf8()
                    }
                }
            } catch (_: Exception) { /* ignore */ }
        }
        // ApiException maps the throwable to a type and a response; that response's code and
        // message are both logged and returned.
        val apiException = ApiException.from(e)
        val resp = apiException.toResponse()
        ErrorReporter.report("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is retrofit2.HttpException) e.code() else ""),
            "code" to resp.code,
            "msg" to resp.msg,
            "httpMsg" to httpErrMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xTid ?: RequestTrace.current.xid()),
            "requestUrl" to (rUrl ?: ""),
            "requestMethod" to (rMethod ?: ""),
            "requestBody" to (rBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace(),
        ), upload = true)
        // The trace is cleared on every exception path, and only after the report has used its
        // xid.
        RequestTrace.current.clear()
        resp
    }
}
