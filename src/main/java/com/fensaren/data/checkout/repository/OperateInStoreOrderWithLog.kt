/*
 * Calls the in-store order operation and reports any failure to ErrorReporter, with the request
 * URL, method, body and trace id. The suspend extension runs the API call and files a phase-2
 * apiError when the server returns a non-zero code. A thrown exception other than cancellation
 * goes to the failure helper instead. That helper takes request details from the HttpException or
 * from RequestTrace, checks a 401 against the cached session token, files a phase-1 apiError and
 * converts the exception through ApiException. Both report paths clear RequestTrace, so its values
 * must be read before that happens.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.order.model.detail_v4.OrderOperationModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSource
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Returns the server response even when its code is non-zero. A thrown failure other than
 * cancellation becomes an error BaseModel and is not rethrown.
 */
internal suspend fun CheckoutRepository.operateInStoreOrderWithLog(
    params: Map<String, Any>
): BaseModel<OrderOperationModel> {
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // runCatching catches every Throwable, CancellationException included. The request fields are
    // filled only after checkoutApi returns a response.
    val response = runCatching {
        val result = checkoutApi.operateInStoreOrder(params)
        requestUrl = RequestTrace.url()
        requestMethod = RequestTrace.method()
        requestBody = RequestTrace.body()
        result
    }.getOrElse { e ->
        if (e is CancellationException) throw e
        // This is a non-local return. Any failure other than cancellation ends the whole function
        // here with the helper's error model, so the code check below never runs for it.
        return reportOperateInStoreOrderFailure(e, requestUrl, requestMethod)
    }

    // Code 0 counts as success and is returned without logging. Any other code is reported as
    // phase 2 but still handed back to the caller rather than thrown.
    if (response.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to RequestTrace.xid(),
                "requestUrl" to (requestUrl.orEmpty()),
                "requestMethod" to (requestMethod.orEmpty()),
                "requestBody" to (requestBody.orEmpty()),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.clear()
    }

    return response
}

private fun reportOperateInStoreOrderFailure(
    e: Throwable,
    tracedUrl: String?,
    tracedMethod: String?
): BaseModel<OrderOperationModel> {
    e.printStackTrace()

    var requestUrl: String? = tracedUrl
    var requestMethod: String? = tracedMethod
    var requestBody: String? = null
    var xid: String? = null
    var httpMsg: String? = null

    // For an HTTP error, the raw request attached to the response replaces the traced values. If
    // there is no raw request, URL and method become null here, and the next block then refills
    // all three fields from RequestTrace together.
    if (e is HttpException) {
        val request = e.response()?.raw()?.request
        requestUrl = request?.url?.toString()
        requestMethod = request?.method
        requestBody = readRequestBody(request?.body)
    }
    if (requestUrl == null) {
        requestUrl = RequestTrace.url()
        requestMethod = RequestTrace.method()
        requestBody = RequestTrace.body()
    }

    if (e is HttpException) {
        if (e.code() == 401) {
            // The token is the header value with a leading 'Bearer ' removed, so 'Bearer abc123'
            // gives 'abc123'. With no header it is null and can never equal the cached token.
            val requestToken = e.response()?.raw()
                ?.request
                ?.header("Authorization")
                ?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken

            // Only a 401 for the current, non-empty token invalidates the session.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                // A 401 that carries an older or missing token is only logged, with both tokens
                // masked, and the session is left as it is.
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (requestUrl.orEmpty()),
                        "requestMethod" to (requestMethod.orEmpty()),
                        "requestBody" to (requestBody.orEmpty()),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }

        xid = e.response()?.headers()?.get("x-tid")
        httpMsg = readErrorBody(e)
    }

    // ApiException.from classifies the throwable, and toResponse() builds the model that is both
    // reported and returned. The caller therefore sees the same code and msg as the log.
    val result = ApiException.from(e)
    val errorResponse = result.toResponse()
    val causeName = e.cause?.javaClass?.simpleName ?: "null"

    ErrorReporter.report(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to httpMsg,
            "type" to result.type.name,
            "cause" to causeName,
            "xid" to (xid ?: RequestTrace.xid()),
            "requestUrl" to (requestUrl.orEmpty()),
            "requestMethod" to (requestMethod.orEmpty()),
            "requestBody" to (requestBody.orEmpty()),
            "stackTrace" to ErrorReporter.stackTrace()
        ),
        upload = true
    )

    RequestTrace.clear()
    return errorResponse
}

// Keeps only the last four characters of a token for logging.
private fun maskToken(token: String?): String? =
    token?.let { if (it.length <= 4) "*".repeat(it.length) else "***" + it.takeLast(4) }

/**
 * Writes the request body into a buffer and decodes it as UTF-8. A null body, or any Exception
 * while writing, yields null, so an unreadable body leaves requestBody empty instead of aborting
 * the report.
 */
private fun readRequestBody(body: RequestBody?): String? {
    return try {
        if (body == null) return null
        val buffer = Buffer()
        body.writeTo(buffer)
        // For example, a 10,000-character body is logged as its first 8192 characters followed by
        // '...(truncated)'.
        val raw = buffer.readString(Charsets.UTF_8)
        // Long bodies are cut to keep the log entry small.
        if (raw.length > 8192) raw.substring(0, 8192) + "...(truncated)" else raw
    } catch (ex: Exception) {
        null
    }
}

private fun readErrorBody(e: HttpException): String? {
    return try {
        val responseBody = e.response()?.errorBody() ?: return null
        val source: BufferedSource = responseBody.source()
        source.use {
            val buffer = Buffer()
            // The read size follows the error body's length: 300 asks for 300 bytes, 20000 asks
            // for 8192, and -1 (unknown) asks for 8192. The source is closed by use afterwards.
            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
            // A single read of at most 8192 bytes.
            it.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
            buffer.readUtf8()
        }
    } catch (ex: Exception) {
        null
    }
}
