/*
 * Sends a checkout-lock request built from shopId, orderId, ecrId and payingInfo under the keys
 * shop_id, order_id, ecr_id and paying_info. It logs any non-success outcome together with the
 * request behind it. A non-zero server code is returned as is, after a phase-2 apiError is filed.
 * A thrown exception other than cancellation is handed to the failure helper, which resolves
 * request details, handles a 401 by comparing tokens, files a phase-1 apiError and returns an
 * ApiException-derived model. RequestTrace is cleared after either report, so the trace values are
 * read before that point.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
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

internal suspend fun CheckoutRepository.orderCheckoutLockWithLog(
    shopId: String,
    orderId: String,
    ecrId: String,
    payingInfo: String
): BaseModel<Any> {
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // Cancellation is caught by runCatching like any other throwable, which is why the handler
    // below rethrows it first. The trace fields are assigned only once the lock call has returned.
    val response = runCatching {
        val result = checkoutApi.orderCheckoutLock(
            mutableMapOf(
                "shop_id" to shopId,
                "order_id" to orderId,
                "ecr_id" to ecrId,
                "paying_info" to payingInfo
            )
        )
        requestUrl = RequestTrace.url()
        requestMethod = RequestTrace.method()
        requestBody = RequestTrace.body()
        result
    }.getOrElse { e ->
        if (e is CancellationException) throw e
        // The return exits orderCheckoutLockWithLog itself, not just the lambda. A failed call
        // therefore skips the response-code check and gives back the helper's model.
        return reportOrderCheckoutLockFailure(e, requestUrl, requestMethod)
    }

    // Zero is treated as success and skips reporting. Non-zero results are logged with the
    // server's msg, reason and data, then returned unchanged for the caller to inspect.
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

private fun reportOrderCheckoutLockFailure(
    e: Throwable,
    tracedUrl: String?,
    tracedMethod: String?
): BaseModel<Any> {
    e.printStackTrace()

    var requestUrl: String? = tracedUrl
    var requestMethod: String? = tracedMethod
    var requestBody: String? = null
    var xid: String? = null
    var httpMsg: String? = null

    // When an HttpException holds a raw request, its URL, method and body override whatever was
    // traced. A missing raw request sets URL to null, which makes the following block load all
    // three fields from RequestTrace at once.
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
            // Stripping 'Bearer ' makes the header comparable with SessionCache.userToken: 'Bearer
            // xyz789' becomes 'xyz789'. An absent header leaves null, which never matches the
            // cached token.
            val requestToken = e.response()?.raw()
                ?.request
                ?.header("Authorization")
                ?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken

            // Only a 401 for the current, non-empty token invalidates the session.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                // A mismatched or empty token means the 401 belongs to another request. It is
                // recorded with masked tokens and does not log the user out.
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

    // The model built here is the one returned to the caller, so the code and msg the caller
    // receives match those in the phase-1 report.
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
 * Copies the body into a Buffer and reads it as UTF-8. It gives null for a missing body or when
 * writing throws an Exception, so the report goes on without it.
 */
private fun readRequestBody(body: RequestBody?): String? {
    return try {
        if (body == null) return null
        val buffer = Buffer()
        body.writeTo(buffer)
        // For example, a 9000-character body is cut to 8192 characters plus the '...(truncated)'
        // marker before it is logged.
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
            // Example sizes: a length of 120 reads 120 bytes, 50000 reads 8192, and an unknown
            // length of -1 reads 8192. use closes the source afterwards, even when the read
            // throws.
            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
            // A single read of at most 8192 bytes.
            it.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
            buffer.readUtf8()
        }
    } catch (ex: Exception) {
        null
    }
}
