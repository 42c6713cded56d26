/*
 * Turns a failed API call into a BaseModel while recording as much of the failing request as it
 * can. For an HttpException it takes the url, the method and a capped body from the raw request.
 * It also reads a capped slice of the error body and the x-tid header. On a 401 it decides whether
 * to clear the session. Other errors rely on the passed trace values or RequestTrace. Everything
 * is logged as a phase 1 apiError before the ApiException-derived model is returned.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException

// Keeps only the tail of a token so it can be compared in logs without exposing it
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length > 8) "***" + it.takeLast(4) else "***" }

internal fun <T> handleApiError(e: Throwable, traceUrl: String?, traceMethod: String?): BaseModel<T> {
    e.printStackTrace()
    var url: String? = traceUrl
    var method: String? = traceMethod
    var requestBody: String? = null
    // For HTTP errors the raw request overrides the trace arguments, even when it yields null. The
    // fallback below then fills in the missing values.
    if (e is HttpException) {
        val errorResponse = e.response()
        val errorBodyRaw = errorResponse?.raw()
        url = errorBodyRaw?.request?.url?.toString()
        method = errorBodyRaw?.request?.method
        requestBody = errorBodyRaw?.request?.let { req ->
            try {
                // Copying the body into a fresh Buffer lets it be read as text. Any exception
                // while writing leaves requestBody null instead of failing the handler.
                req.body?.let {
                    Buffer().also { buffer -> it.writeTo(buffer) }.let {
                        val text = it.readString(Charsets.UTF_8)
                        // The cap counts characters. A body of 10000 characters keeps its first
                        // 8192 and gains the truncated marker.
                        if (text.length > 8 * 1024) {
                            text.substring(0, 8 * 1024) + "...(truncated)"
                        } else {
                            text
                        }
                    }
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    // This runs only while url is still missing. It replaces method and body at the same time, so
    // all three values come from one source.
    if (url == null) {
        url = RequestTrace.current.url()
        method = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()
    }

    var httpMsg: String? = null
    var xid: String? = null
    if (e is HttpException) {
        val code = e.code() // 例如 500、404 等
        if (code == 401) {
            val errorResponse = e.response()
            val errorBodyRaw = errorResponse?.raw()
            // Removing the Bearer prefix lets the header compare directly with the cached token. A
            // missing header gives null, which never equals the current token.
            var requestToken = errorBodyRaw?.request?.header("Authorization")?.removePrefix("Bearer ")
            var currentToken = TokenCache.currentToken()
            // The session is cleared only when the 401 came from a request that carried the
            // current, non-empty token. A 401 from an older or empty token is logged with masked
            // tokens and otherwise ignored.
            if (!(requestToken == currentToken && currentToken.isNotEmpty())) {
                ErrorReporter.report(
                    "Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (url ?: ""),
                        "requestMethod" to (method ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            } else {
                SessionManager.onUnauthorized()
            }
        }
        // This header value takes precedence over RequestTrace's xid in the final log.
        xid = e.response()?.headers()?.get("x-tid")
        try {
            httpMsg = e.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val maxBytes = 8 * 1024L
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // A declared length of 500 reads at most 500 bytes. An unknown length of -1 or
                // anything above 8192 reads at most 8192 bytes.
                val readLength = if (contentLength in 0..maxBytes) contentLength else maxBytes
                source.read(buffer, readLength)
                buffer.readUtf8()
            }
        } catch (e: Exception) {
        }
    }

    // The returned model's code and msg come from this conversion, not from the HTTP status.
    val exception = ApiException.from(e)
    val result = exception.toResponse()

    // The string "null" keeps the log field filled when the throwable has no cause.
    val causeClassName = e.cause?.javaClass?.simpleName ?: "null"

    ErrorReporter.report(
        "apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to result.code,
            "msg" to result.msg,
            "httpMsg" to httpMsg,
            "type" to exception.type.name,
            "cause" to causeClassName,
            "xid" to (xid ?: RequestTrace.current.xid()),
            "requestUrl" to (url ?: ""),
            "requestMethod" to (method ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true
    )

    // The trace is cleared after every error report, whether it was read here or by the caller.
    RequestTrace.current.clear()
    return result
}
