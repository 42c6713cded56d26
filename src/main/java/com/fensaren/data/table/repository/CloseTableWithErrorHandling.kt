/*
 * Calls the close-table endpoint and returns a BaseModel for each outcome except coroutine
 * cancellation, which is rethrown. A response from the server comes back unchanged. When it has a
 * non-zero code, it is also reported as phase 2, using request details from RequestTrace. A thrown
 * error is reported as phase 1 with request and error-body details, then converted by ApiException
 * into the returned error response. The shared trace is cleared at the end of either reporting
 * path. A 401 ends the session through SessionManager only if the request used the current
 * SessionCache token.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/** 关桌：失败时上报错误日志，并返回 ApiException 归一化后的结果 */
internal suspend fun TableRepository.closeTableWithErrorHandling(
    params: Map<String, Any>
): BaseModel<Any> = runCatching {
    // runCatching wraps the call, so HTTP errors and network failures both arrive in getOrElse as
    // a throwable.
    tableApi.closeTable(params)
}.onSuccess { response ->
    val trace = RequestTrace.CurrentRequest
    // Code 0 is treated as success; any other code is logged here, but the response itself is
    // still returned as is.
    if (response.code != 0) {
        ErrorReporter.report(
            "apiError", mapOf(
            "phase" to 2,
            "code" to response.code,
            "msg" to response.msg,
            "reason" to response.reason,
            "data" to response.data,
            "xid" to trace.xid(),
            "requestUrl" to trace.url().orEmpty(),
            "requestMethod" to trace.method().orEmpty(),
            "requestBody" to trace.body().orEmpty(),
            "stackTrace" to ErrorReporter.stackTrace()
        ),
            upload = true
        )
        // Reset only after xid, URL, method and body have been read for the report.
        trace.clear()
    }
}.getOrElse { e ->
    if (e is CancellationException) throw e
    // 先记录异常堆栈
    e.printStackTrace()

    // 采集方法、URL、请求体（取不到时回退到 RequestTrace）
    val raw = (e as? retrofit2.HttpException)?.response()?.raw()
    // url stays null unless the error is an HttpException with a raw request, and that null
    // decides the fallback below.
    var url = raw?.request?.url?.toString()
    var method = raw?.request?.method
    var body = try {
        raw?.request?.body?.let { requestBody ->
            val buffer = okio.Buffer()
            requestBody.writeTo(buffer)
            val text = buffer.readString(Charsets.UTF_8)
            // A body longer than 8192 characters is cut to 8192 and marked; shorter text is kept
            // whole.
            if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
        }
    } catch (_: Exception) { null }

    // The same trace object supplies fallbacks here and the xid later, and it is cleared at the
    // end.
    val trace = RequestTrace.CurrentRequest
    if (url == null) {
        url = trace.url()
        method = trace.method()
        body = trace.body()
    }

    // ===== 401：只处理当前 Token 发起的请求，旧请求/空请求忽略并记录 =====
    (e as? retrofit2.HttpException)?.let { httpEx ->
        if (httpEx.code() == 401) {
            // Strips the Bearer prefix so the header can be compared directly with the stored
            // token; a missing header gives null.
            val reqAuth = raw?.request?.header("Authorization")?.removePrefix("Bearer ")
            val cur = SessionCache.userToken
            // Both conditions must hold; for example, header "Bearer abc123" with stored token
            // "abc123" triggers onUnauthorized, while any other pair is only logged.
            if (reqAuth == cur && cur.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                // Tokens are masked to their last four characters, so "abc123" is logged as
                // "***c123".
                ErrorReporter.report(
                    "Exception", mapOf(
                        "msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                        "requestToken" to reqAuth?.let { "***" + it.takeLast(4) },
                        "currentToken" to "***" + cur.takeLast(4),
                        "requestUrl" to (url ?: ""),
                        "requestMethod" to (method ?: ""),
                        "requestBody" to (body ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }
    }

    // xid、httpMsg（从 errorBody 读取）、ApiException 归一化
    val xid = (e as? retrofit2.HttpException)?.response()?.headers()?.get("x-tid")
    val errorBodyText = try {
        (e as? retrofit2.HttpException)?.response()?.errorBody()?.let { rb ->
            // 仅为日志读取一段截断文本
            rb.source().use { source ->
                val buffer = okio.Buffer()
                val total = rb.contentLength()
                // An unknown length (-1) still reads at most 8192 bytes; a 500-byte body reads
                // 500.
                val bytesToRead = if (total >= 0) minOf(8192L, total) else 8192L
                source.read(buffer, bytesToRead)
                buffer.readUtf8()
            }
        }
    } catch (_: Exception) { null }

    // ApiException decides the code and message returned to the caller; the report also records
    // its type name.
    val apiEx = ApiException.from(e)
    val resp = apiEx.toResponse()
    // Gives "null" as text when the throwable has no cause, so the report field is never missing.
    val causeSimple = e.cause?.let { it::class.java.simpleName } ?: "null"
    ErrorReporter.report(
        "apiError", mapOf(
        "phase" to 1,
        "exception" to e::class.java.simpleName,
        "e.code" to ((e as? retrofit2.HttpException)?.code() ?: ""),
        "code" to resp.code,
        "msg" to resp.msg,
        "httpMsg" to errorBodyText,
        "type" to apiEx.type.name,
        "cause" to causeSimple,
        "xid" to (xid ?: trace.xid()),
        "requestUrl" to (url ?: ""),
        "requestMethod" to (method ?: ""),
        "requestBody" to (body ?: ""),
        "stackTrace" to ErrorReporter.stackTrace(),
    ),
        upload = true
    )
    // Clearing after the phase 1 report keeps later calls from reusing this request's trace.
    trace.clear()

    // 继续向上返回统一的错误结构
    resp
}
