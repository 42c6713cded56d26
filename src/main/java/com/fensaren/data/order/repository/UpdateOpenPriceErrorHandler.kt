/*
 * Sends an open-price update with a parameter map supplied by the caller, and turns every outcome
 * except a cancellation into a BaseModel. invoke returns the server's result and logs it as
 * phase 2 when its code is non-zero. A thrown error is passed to handleError, which gathers the
 * request URL, method and body, handles a 401 by comparing tokens, and logs phase 1 before
 * returning ApiException's response. RequestTrace.current carries the request details between
 * these steps and is cleared after each logged failure.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * The map is sent to the API unchanged, so the caller decides every key and value.
 */
internal class UpdateOpenPriceErrorHandler(
    private val repository: OrderRepository,
    private val params: Map<String, Any>
) {
    /**
     * The result is never thrown; only a cancellation is rethrown. A non-zero server code still
     * comes back as the server's own BaseModel.
     */
    suspend operator fun invoke(): BaseModel<Any> {
        // These are still null when updateOpenPrice throws, since they are assigned only
        // afterwards.
        var reqUrl: String? = null
        var reqMethod: String? = null
        val reqBody: String?
        val result: BaseModel<Any>
        try {
            result = repository.orderApi.updateOpenPrice(params)
            // These trace reads happen inside try, so if they throw, the error is still routed to
            // handleError.
            reqUrl = RequestTrace.current.url()
            reqMethod = RequestTrace.current.method()
            reqBody = RequestTrace.current.body()
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) throw throwable
            return handleError(throwable, reqUrl, reqMethod)
        }
        // Failures while reporting a non-zero code are not turned into an error response.
        val trace = RequestTrace.current
        // Any code other than 0 is logged and uploaded as phase 2. Phase 1 is left for thrown
        // errors.
        if (result.code != 0) {
            val extras = mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to trace.xid(),
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            )
            ErrorReporter.report(
                "apiError",
                extras,
                upload = true
            )
            // Clearing happens only on this path. A code-0 result leaves the trace as it was.
            trace.clear()
        }
        return result
    }

    private fun handleError(throwable: Throwable, requestUrl: String?, requestMethod: String?): BaseModel<Any> {
        throwable.printStackTrace()
        var xid: String? = null
        var httpMessage: String? = null
        var method: String? = requestMethod
        var body: String? = null
        var reqTokenPrefix: String? = null
        var currentToken: CharSequence? = null
        var url: String? = requestUrl

        // An HTTP error overrides the passed-in URL and method with those of the raw request. If
        // that request is absent, url is set to null, which triggers the fallback below.
        if (throwable is HttpException) {
            val reqRaw = throwable.response()?.raw()?.request
            url = reqRaw?.url?.toString()
            method = reqRaw?.method
            body = reqRaw?.body?.let { body -> readBody(body) }
        }

        // Errors without an HTTP response take their URL, method and body from RequestTrace.
        if (url == null) {
            val trace = RequestTrace.current
            url = trace.url()
            method = trace.method()
            body = trace.body()
        }

        if (throwable is HttpException) {
            // The session is cleared only when the request's bearer token matches the current
            // non-empty cached token. Otherwise the 401 is logged with masked tokens and ignored,
            // so a reply to a stale or tokenless request cannot log out the current session.
            if (throwable.code() == 401) {
                val req = throwable.response()?.raw()?.request
                reqTokenPrefix = req?.header("Authorization")?.removePrefix("Bearer ")
                currentToken = TokenCache.currentToken()
                if (reqTokenPrefix == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    val extras = mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(reqTokenPrefix),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (url ?: ""),
                        "requestMethod" to (method ?: ""),
                        "requestBody" to (body ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                    ErrorReporter.report(
                        "Exception",
                        extras
                    )
                }
            }
            // The x-tid header is preferred over the trace's xid when both exist.
            xid = throwable.response()?.headers()?.get("x-tid")
            httpMessage = try {
                throwable.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val len = throwable.response()?.errorBody()?.contentLength() ?: 0L
                    // The read is capped at 8192 bytes. A known length of 500 reads 500, while an
                    // unknown length of -1 reads 8192.
                    val toRead = if (len >= 0) minOf(8192L, len) else 8192L
                    source.read(buffer, toRead)
                    buffer.readUtf8()
                }
            } catch (e: Exception) {
                null
            }
        }

        // ApiException turns any throwable into the BaseModel that callers receive.
        val wrapped = ApiException.from(throwable)
        val resp: BaseModel<Any> = wrapped.toResponse()
        val extras = mapOf(
            "phase" to 1,
            "exception" to throwable.javaClass.simpleName,
            "e.code" to (if (throwable is HttpException) throwable.code() else ""),
            "code" to resp.code,
            "msg" to resp.msg,
            "httpMsg" to httpMessage,
            "type" to wrapped.type.name,
            "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: RequestTrace.current.xid()),
            "requestUrl" to (url ?: ""),
            "requestMethod" to (method ?: ""),
            "requestBody" to (body ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        )
        ErrorReporter.report("apiError", extras, upload = true)
        // The trace is cleared unconditionally after a thrown error.
        RequestTrace.current.clear()
        return resp
    }

    // Only a short prefix of a token goes into the log.
    private fun maskToken(token: CharSequence?): String? =
        token?.let { if (it.isEmpty()) "" else if (it.length > 6) it.substring(0, 6) + "***" else "***" }

    /**
     * Serialises the body as UTF-8 and keeps at most 8192 characters plus a marker. Any exception
     * gives null rather than breaking the logging.
     */
    private fun readBody(body: RequestBody): String? {
        return try {
            val charset = Charsets.UTF_8
            val buffer = Buffer()
            body.writeTo(buffer)
            val raw = buffer.readString(charset)
            if (raw.length > 8192) raw.substring(0, 8192) + "...(truncated)" else raw
        } catch (e: Exception) {
            null
        }
    }
}
