/*
 * Wraps the operateTrial call so that a thrown failure comes back as a BaseModel rather than an
 * exception, and every failure is logged with the request behind it. On success the URL, method
 * and body are read from the shared RequestTrace; on a throw they come from the HttpException's
 * raw request, else from RequestTrace. A 401 logs the user out only when the rejected token is the
 * current one. Thrown errors are logged as phase 1 and non-zero business codes as phase 2, and
 * RequestTrace is cleared after either log.
 */
package com.fensaren.data.trial.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * Sends action and params to operateTrial and returns its model; a thrown error is turned into a
 * model of the same type through ApiException.
 */
suspend fun operateTrialHandled(action: String, params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Any> {
    var reqUrl: String? = null
    var reqMethod: String? = null
    var reqBody: String? = null
    val model: BaseModel<Any>
    try {
        // If this call throws, model stays unassigned, so the catch block has to end in a return,
        // which it does.
        model = TrialRepository.trialApi().operateTrial(action, params)
        val info = RequestTrace.current
        reqUrl = info.url()
        reqMethod = info.method()
        reqBody = info.body()
    } catch (t: Throwable) {
        t.printStackTrace()

        val e = t as? HttpException
        reqBody = null

        // For an HTTP error the details come from the response's raw okhttp request, the request
        // the server actually answered.
        if (e != null) {
            val response = e.response()
            val request = response?.raw()?.request
            reqUrl = request?.url?.toString()
            reqMethod = request?.method
            reqBody = request?.let { readRequestBody(it) }
        }

        // 兜底
        if (reqUrl == null) {
            // Runs when there was no HttpException or its request gave no URL, so the logs below
            // still carry request details.
            val info = RequestTrace.current
            reqUrl = info.url()
            reqMethod = info.method()
            reqBody = info.body()
        }

        if (e?.code() == 401) {
            val response = e.response()
            val request = response?.raw()?.request
            // A header of "Bearer abc123" yields "abc123"; with no header the value is null, which
            // cannot equal the non-null current token, so that 401 is only logged.
            val requestToken = request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // Logout needs the rejected token to equal a non-empty current token; a 401 for an
            // older token, such as one sent before a refresh, is only logged.
            if (requestToken != currentToken || currentToken.isEmpty()) {
                // Only the token tails are logged
                ErrorReporter.report(
                    tag = "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.takeLast(4),
                        "currentToken" to currentToken.takeLast(4),
                        "requestUrl" to (reqUrl ?: ""),
                        "requestMethod" to (reqMethod ?: ""),
                        "requestBody" to (reqBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            } else {
                SessionManager.onUnauthorized()
            }
        }

        // The server's x-tid header is preferred, and the log falls back to RequestTrace's xid
        // when it is missing.
        val xid = e?.response()?.headers()?.get("x-tid")
        var httpMsg = e?.let {
            try {
                val response = it.response()
                val body = (response)?.errorBody()
                val source = body?.source()
                source?.use { src ->
                    val buf = Buffer()
                    val contentLength = it.response()?.errorBody()?.contentLength() ?: 0L
                    // Caps the error-body read at 8192 bytes: a length of 300 reads 300, 20000
                    // reads 8192, and an unknown length of -1 reads 8192. Any read failure leaves
                    // httpMsg null.
                    val readCount = if (contentLength >= 0) minOf(8192, contentLength) else 8192
                    src.read(buf, readCount.toLong())
                    buf.readUtf8()
                }
            } catch (e: Exception) {
                null
            }
        }
        // The returned model is built from the throwable, so callers check code and msg instead of
        // catching.
        val apiEx = ApiException.from(t)
        val response = apiEx.toResponse()
        ErrorReporter.report(
            tag = "apiError",
            mapOf(
                "phase" to 1,
                "exception" to t.javaClass.simpleName,
                "e.code" to (e?.code() ?: ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // Clears the shared trace after logging so these request values are not left behind for a
        // later call.
        RequestTrace.current.clear()

        return response
    }
    // The call finished but the server reported a non-zero code; it is logged in full and the
    // model is still returned unchanged.
    if (model.code != 0) {
        ErrorReporter.report(
            tag = "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.current.clear()
    }
    return model
}

/**
 * Writes the body into a buffer and decodes it as UTF-8, giving null when there is no body or
 * writing fails. A 10000-character body becomes its first 8192 characters plus "...(truncated)".
 */
private fun readRequestBody(request: okhttp3.Request): String? {
    return try {
        val rb = request.body ?: return null
        val buffer = Buffer()
        rb.writeTo(buffer)
        val s = buffer.readString(Charsets.UTF_8)
        if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
    } catch (e: Exception) {
        null
    }
}
