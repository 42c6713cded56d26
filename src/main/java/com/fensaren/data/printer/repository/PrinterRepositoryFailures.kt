/*
 * Turns a thrown error into a failure BaseModel and uploads a phase 1 apiError report. Request
 * details come first from an HttpException's raw OkHttp request. If no URL is found there, they
 * fall back to RequestTrace.CurrentRequest. An HTTP 401 signs the session out only when the
 * request carried the current, non-empty token. Any other 401 is reported with masked tokens.
 * ApiException.from then maps the error to the returned model, and RequestTrace.current is cleared
 * at the end.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException

internal fun failureResult(
    throwable: Throwable,
    initialRequestUrl: String?,
    initialRequestMethod: String?,
    initialRequestBody: String?,
): BaseModel<Map<String, Any>> {
    throwable.printStackTrace()

    var requestUrl = initialRequestUrl
    var requestMethod = initialRequestMethod
    var requestBody = initialRequestBody
    val httpException = throwable as? HttpException

    // For an HttpException, all three values are overwritten, even with nulls, so the caller's
    // initial values are discarded.
    if (httpException != null) {
        val r = httpException.response()?.raw()?.request
        requestUrl = r?.url?.toString()
        requestMethod = r?.method
        requestBody = try {
            r?.body?.let { body ->
                val buffer = okio.Buffer()
                body.writeTo(buffer)
                val text = buffer.readString(Charsets.UTF_8)
                // A 10000-character body is kept as its first 8192 characters plus the truncation
                // marker.
                if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
            }
        } catch (_: Exception) {
            // A body that cannot be written out becomes null while URL and method are kept.
            null
        }
    }

    val trace = RequestTrace.CurrentRequest
    // The fallback runs only when the URL is still null, and it then replaces method and body as
    // well.
    if (requestUrl == null) {
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    }

    var xid: String? = null
    var httpMsg: String? = null
    if (httpException != null) {
        if (httpException.code() == 401) {
            val requestToken = httpException.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            // A 401 for a request sent with an older token, or with no Authorization header, does
            // not trigger onUnauthorized, so a stale response cannot end a newer session.
            if (requestToken == currentToken && !currentToken.isNullOrEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace(),
                    ),
                )
            }
        }
        // When the x-tid header is absent, the report below falls back to the trace's xid.
        xid = httpException.response()?.headers()?.get("x-tid")
        httpMsg = readHttpMessage(httpException)
    }

    val apiException = ApiException.from(throwable)
    val failureModel = apiException.toResponse()
    // Reported as the string "null" when the throwable has no cause.
    val causeName = throwable.cause?.javaClass?.simpleName ?: "null"
    ErrorReporter.report(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to throwable.javaClass.simpleName,
            "e.code" to if (httpException != null) httpException.code() else "",
            "code" to failureModel.code,
            "msg" to failureModel.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to causeName,
            "xid" to (xid ?: RequestTrace.CurrentRequest.xid()),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace(),
        ),
        upload = true,
    )
    RequestTrace.current.clear()
    return failureModel
}

// Keeps only the last few characters so tokens can be told apart without being exposed.
private fun maskToken(token: CharSequence?): String? {
    if (token == null) return null
    // Tokens of 8 characters or fewer are fully starred, so "abcd1234" becomes "********", while
    // "abcdefghij" becomes "***ghij".
    if (token.length <= 8) return "*".repeat(token.length)
    return "***" + token.subSequence(token.length - 4, token.length)
}

private fun readHttpMessage(exception: HttpException): String? {
    return exception.response()?.errorBody()?.let { errorBody ->
        try {
            // use closes the error body source even when reading throws.
            errorBody.source().use { source ->
                val buffer = okio.Buffer()
                val contentLength = errorBody.contentLength()
                // A 500-byte body reads 500 bytes, while a body of unknown length (-1) or of 20000
                // bytes reads at most 8192. A single read may return fewer bytes.
                val maxRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                source.read(buffer, maxRead)
                buffer.readUtf8()
            }
        } catch (_: Exception) {
            // Read failures yield null, so the report shows a null httpMsg.
            null
        }
    }
}
