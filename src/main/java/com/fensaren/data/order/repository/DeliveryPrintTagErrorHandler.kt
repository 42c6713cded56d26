/*
 * Wraps the cloud print-tag delivery call so that it always returns a BaseModel and never throws
 * to the caller, logging every failure with the request's URL, method and body. A transport or
 * HTTP failure is turned into a response through ApiException and reported as phase 1. A reply
 * whose business code is non-zero is reported as phase 2. Request details come from the raw OkHttp
 * request when one is available and otherwise from the shared RequestTrace.current, which is cleared
 * after each report. An HTTP 401 clears the session only when it answers the token that is current
 * now.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun CloudPrinterRepository.deliveryPrintTagWithErrorHandler(
    map: Map<String, Any>
): BaseModel<Any> {
    // Nullable because each path fills them from a different source, and the reports substitute
    // empty strings.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response: BaseModel<Any>
    try {
        response = cloudPrinterApi.deliveryPrintTag(map)
        // On success the details come from RequestTrace.current, which is read here before anything
        // clears it.
        val info = RequestTrace.current
        requestUrl = info.url()
        requestMethod = info.method()
        requestBody = info.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        if (e is HttpException) {
            val httpRequest = e.response()?.raw()?.request
            requestUrl = httpRequest?.url?.toString()
            requestMethod = httpRequest?.method
            // The body is copied into a Buffer, so the request body is not consumed. Text longer
            // than 8192 characters is cut: a 10000-character body becomes its first 8192
            // characters plus "...(truncated)". A serialization error gives null.
            requestBody = try {
                httpRequest?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val bodyString = buffer.readString(Charsets.UTF_8)
                    if (bodyString.length > 8192) bodyString.substring(0, 8192) + "...(truncated)" else bodyString
                }
            } catch (ex: Exception) {
                null
            }
        } else {
            requestBody = null
        }

        // Covers non-HTTP failures and HttpExceptions that carry no raw request, which fall back
        // to the shared trace.
        if (requestUrl == null) {
            val info = RequestTrace.current
            requestUrl = info.url()
            requestMethod = info.method()
            requestBody = info.body()
        }

        var xid: String? = null
        var msg: String? = null

        if (e is HttpException) {
            if (e.code() == 401) {
                val authHeader = e.response()?.raw()?.request?.header("Authorization")
                val requestToken = authHeader?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()

                // A 401 ends the session only if the token it was sent with equals the current
                // non-empty TokenCache token. A late 401 from a request made before a token
                // refresh, or one sent without a token, is only logged.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // Only the token tails are reported, enough to tell tokens apart
                    ErrorReporter.report(
                        "Exception", mutableMapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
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
            // This transaction id wins over RequestTrace's xid in the report below.
            xid = e.response()?.headers()?.get("x-tid")
            msg = try {
                e.response()?.errorBody()?.source()?.use { src ->
                    val buffer = okio.Buffer()
                    // At most 8192 bytes are read. A body of 300 bytes asks for 300, a body of
                    // 20000 asks for 8192, and an unknown length (-1) also asks for 8192. A single
                    // read may return fewer bytes. The source is closed by use.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0
                    src.read(buffer, if (contentLength >= 0) minOf(8192, contentLength) else 8192)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }

        // Converting the throwable into an error response is what lets callers handle failures as
        // data.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse()
        ErrorReporter.report(
            "apiError", mutableMapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to msg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true
        )
        // Cleared so the next request does not report this call's URL, body or xid.
        RequestTrace.current.clear()
        return response
    }
    val info = RequestTrace.current
    // A zero code is success and leaves the trace as it is. Any other code is logged with the
    // server's reason and data.
    if (response.code != 0) {
        ErrorReporter.report(
            "apiError", mutableMapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to info.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true
        )
        info.clear()
    }
    return response
}
