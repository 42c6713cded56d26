/*
 * Sends a return-dish request for one dish on a sub-order and turns every outcome except
 * cancellation into a BaseModel for the caller. A returned body with a non-zero code is reported
 * as phase 2 and handed back as is. A thrown error is reported as phase 1 and replaced by a
 * response built from ApiException. Request details for the reports come from the shared
 * RequestTrace.CurrentRequest, or, for an HttpException, first from the raw OkHttp request. A 401
 * sent with the current session token triggers SessionManager.onUnauthorized, and the trace is
 * cleared after either apiError report.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlin.math.min
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * Never rethrows what the API call throws, except a cancellation. A failure is returned as a
 * BaseModel built from ApiException, and both reported paths clear the shared request trace before
 * returning.
 */
suspend fun TableRepository.returnDishesWithErrorHandling(
    shopId: String,
    subOrderId: String,
    dishId: String,
    num: Int,
    otherReason: String,
    reason: String
): BaseModel<Any> {
    // One trace object serves the whole function: its URL, method, body and xid feed the reports,
    // and it is cleared only on the two apiError paths.
    val currentRequest = RequestTrace.CurrentRequest
    // Set either by tableApi.returnDish or later by ApiException.toResponse(), so each return that
    // reads it has a value.
    lateinit var res: BaseModel<Any>
    var originalException: Throwable?
    var originalRequestUrl: String? = null
    var originalRequestMethod: String? = null
    var originalRequestBody: String? = null
    try {
        // The payload carries a one-element dishes_items list, so a single call returns num units
        // of one dish; the map keys are sent exactly as written.
        res = tableApi.returnDish(
            mapOf(
                "shop_id" to shopId,
                "sub_order_id" to subOrderId,
                "dishes_items" to listOf(
                    mapOf(
                        "id" to dishId,
                        "num" to num
                    )
                ),
                "other_reason_vale" to otherReason,
                "reason" to reason
            )
        )
        // These trace reads happen only after returnDish returns; a thrown call leaves them null
        // until the fallbacks below.
        originalRequestUrl = currentRequest.url()
        originalRequestMethod = currentRequest.method()
        originalRequestBody = currentRequest.body()
        originalException = null
    } catch (e: Throwable) {
        // A CancellationException is rethrown so coroutine cancellation propagates; everything
        // else, Errors included, is kept for conversion.
        if (e is CancellationException) throw e
        originalException = e
    }
    if (originalException == null) {
        // Code 0 is treated as success and returned without a report or a trace clear; any other
        // code is reported with the body's msg, reason and data, and the body is still returned.
        if (res.code != 0) {
            ErrorReporter.report(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to res.code,
                    "msg" to res.msg,
                    "reason" to res.reason,
                    "data" to res.data,
                    "xid" to currentRequest.xid(),
                    "requestUrl" to (originalRequestUrl ?: ""),
                    "requestMethod" to (originalRequestMethod ?: ""),
                    "requestBody" to (originalRequestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            currentRequest.clear()
        }
        return res
    }

    originalException.printStackTrace()
    if (originalException is HttpException) {
        // For an HttpException the request attached to the raw response is preferred over the
        // trace.
        val requestB = originalException.response()?.raw()?.request
        originalRequestUrl = requestB?.url?.toString()
        originalRequestMethod = requestB?.method
        // Request body text is capped: e.g. a 9000-character body is stored as its first 8192
        // characters followed by the truncated marker, and any exception while writing it yields
        // null.
        originalRequestBody = requestB?.body?.let { body ->
            try {
                val buffer = okio.Buffer()
                body.writeTo(buffer)
                val content = buffer.readString(Charsets.UTF_8)

                if (content.length > 8192) content.take(8192) + "...(truncated)" else content
            } catch (e: Exception) {
                null
            }
        }
    }
    // Reached for non-HTTP failures or when the HttpException carried no raw request, so the
    // report still has the trace's values.
    if (originalRequestUrl == null) {
        originalRequestUrl = currentRequest.url()
        originalRequestMethod = currentRequest.method()
        originalRequestBody = currentRequest.body()
    }
    var xid: String? = null
    var msg: String? = null
    if (originalException is HttpException) {
        // A 401 only invalidates the session when it was sent with the current, non-empty token
        if (originalException.code() == 401) {
            val requestToken =
                originalException.response()?.raw()?.request?.header("Authorization")
                    ?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            // Example: header Bearer t1 with userToken t1 calls onUnauthorized; header Bearer t0
            // with userToken t1, or userToken empty, leads only to the Exception report with the
            // last four characters of each token.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        // only the token tails are reported
                        "requestToken" to requestToken?.takeLast(4),
                        "currentToken" to currentToken.takeLast(4),
                        "requestUrl" to (originalRequestUrl ?: ""),
                        "requestMethod" to (originalRequestMethod ?: ""),
                        "requestBody" to (originalRequestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    ),
                )
            }
        }
        // The x-tid response header gives the trace id; when it is missing, the phase 1 report
        // uses the trace's xid.
        xid = originalException.response()?.headers()
            ?.get("x-tid")

        msg = try {
            originalException.response()?.errorBody()?.source()?.use { source ->
                val okioBuffer = okio.Buffer()
                val contentLength =
                    originalException.response()?.errorBody()?.contentLength() ?: 0L
                // An unknown length (-1) reads at most 8192 bytes, and a known one reads min(8192,
                // length), e.g. 8192 for a 50000-byte body; a single read may return less, and any
                // failure leaves msg null.
                if (contentLength >= 0) {
                    val expectedBytes = min(8192L, contentLength)
                    source.read(okioBuffer, expectedBytes)
                } else {
                    source.read(okioBuffer, 8192)
                }
                okioBuffer.readUtf8()
            }
        } catch (e: Exception) {
            null
        }
    }
    // The BaseModel from toResponse is what the caller receives, and its code and msg are the ones
    // written to the report.
    val apiException = ApiException.from(originalException)
    res = apiException.toResponse()
    ErrorReporter.report(
        "apiError", mapOf(
            "phase" to 1,
            "exception" to originalException.javaClass.simpleName,
            "e.code" to (if (originalException is HttpException) originalException.code() else ""),
            "code" to res.code,
            "msg" to res.msg,
            "httpMsg" to msg,
            "type" to apiException.type.name,
            "cause" to (originalException.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: currentRequest.xid()),
            "requestUrl" to (originalRequestUrl ?: ""),
            "requestMethod" to (originalRequestMethod ?: ""),
            "requestBody" to (originalRequestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ),
        upload = true
    )
    // Clearing comes after the report, which may still read the trace's xid.
    currentRequest.clear()
    return res
}
