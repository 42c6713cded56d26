/*
 * Calls the change-table endpoint and turns each outcome except coroutine cancellation into a
 * BaseModel. A response that arrives is returned unchanged, and a thrown error is mapped through
 * ApiException into an error response. Both paths read request details from the shared
 * RequestTrace and report them through ErrorReporter: phase 2 when the server returns a non-zero
 * code, phase 1 when the call throws. Each path clears the trace after it reports. A 401 calls
 * SessionManager only when the rejected request carried the token currently held in SessionCache.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.table.model.ChangeTableResultModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/** 换桌：失败时上报错误日志，并返回 ApiException 归一化后的结果 */
internal suspend fun TableRepository.changeOrderTableWithErrorHandling(
    params: Map<String, Any>
): BaseModel<ChangeTableResultModel> = runCatching {
    // Any throwable from the call, whether an HTTP error status or an I/O failure, is captured
    // into a Result instead of escaping.
    tableApi.changeOrderTable(params)
}.onSuccess { response ->
    val trace = RequestTrace.CurrentRequest
    // A non-zero code is a business failure; it is reported, but getOrElse still hands this same
    // response back to the caller.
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
        // The trace is cleared only after every field has been copied into the report.
        trace.clear()
    }
}.getOrElse { e ->
    if (e is CancellationException) throw e
    e.printStackTrace()
    // Only an HttpException carries the raw OkHttp response; for any other error, raw is null and
    // the three fields below start as null.
    val raw = (e as? retrofit2.HttpException)?.response()?.raw()
    var url = raw?.request?.url?.toString()
    var method = raw?.request?.method
    // Writing the body into a buffer can throw; any failure just leaves the body out of the
    // report.
    var body = try {
        raw?.request?.body?.let { requestBody ->
            val buffer = okio.Buffer()
            requestBody.writeTo(buffer)
            val text = buffer.readString(Charsets.UTF_8)
            // Caps logged text at 8192 characters, so a 10000-character body becomes its first
            // 8192 characters plus the marker.
            if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
        }
    } catch (_: Exception) { null }

    val trace = RequestTrace.CurrentRequest
    // When there is no raw request, all three fields are taken from the trace together, so they
    // describe the same request.
    if (url == null) {
        url = trace.url()
        method = trace.method()
        body = trace.body()
    }

    // ===== 401：只处理当前 Token 发起的请求，旧请求/空请求忽略并记录 =====
    (e as? retrofit2.HttpException)?.let { httpEx ->
        if (httpEx.code() == 401) {
            // reqAuth is null when the request had no Authorization header, so it can never equal
            // the current token.
            val reqAuth = raw?.request?.header("Authorization")?.removePrefix("Bearer ")
            val cur = SessionCache.userToken
            // The non-empty check keeps an empty header from matching an empty session; a mismatch
            // means an older token sent the request, so the 401 is only reported.
            if (reqAuth == cur && cur.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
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

    // The server's x-tid header is preferred; the trace's xid is used in the report only when the
    // header is absent.
    val xid = (e as? retrofit2.HttpException)?.response()?.headers()?.get("x-tid")
    val errorBodyText = try {
        (e as? retrofit2.HttpException)?.response()?.errorBody()?.let { rb ->
            rb.source().use { source ->
                val buffer = okio.Buffer()
                val total = rb.contentLength()
                // contentLength is -1 when unknown, so the read is capped at 8192 bytes either
                // way, and read may return fewer bytes than requested.
                val bytesToRead = if (total >= 0) minOf(8192L, total) else 8192L
                source.read(buffer, bytesToRead)
                buffer.readUtf8()
            }
        }
    } catch (_: Exception) { null }

    // This normalized response is what the caller receives for every failure that is not a
    // cancellation.
    val apiEx = ApiException.from(e)
    val resp = apiEx.toResponse()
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
    // Clearing after the report keeps a later call from picking up this request's details.
    trace.clear()
    resp
}
