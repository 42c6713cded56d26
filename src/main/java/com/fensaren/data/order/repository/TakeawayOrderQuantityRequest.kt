/*
 * Asks orderApi for the count of unpaid take-away orders of one shop and hands back a BaseModel of
 * SubOrderQuantityModel. Request details are gathered first from RequestTrace.current after a
 * successful call, or from the HttpException's raw request when the call fails. Those details feed
 * two upload paths: phase 1 for thrown failures and phase 2 for parsed responses with a nonzero
 * code. A 401 triggers SessionManager.onUnauthorized only if the rejected request used the token
 * now held in SessionCache. After either report, RequestTrace.current is cleared.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.data.order.model.SubOrderQuantityModel
import kotlin.math.min
import okio.Buffer
import retrofit2.HttpException
import app.log.RequestTrace
import app.log.ErrorReporter
import kotlin.coroutines.cancellation.CancellationException

/**
 * Request failures never escape as exceptions. Any Throwable other than a cancellation becomes an
 * error BaseModel built by ApiException, and a nonzero code is reported but still returned.
 */
suspend fun OrderRepository.takeawayOrderQuantityRequest(shopId: String): BaseModel<SubOrderQuantityModel> {
    // These three are shared between the try and catch blocks and stay null if no source supplies
    // them; reports then send empty strings.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val model = try {
        // The query map fixes status to UNPAID and type to take-away, so only shopId varies
        // between calls.
        orderApi.getOrderQuantity(
            buildMap {
                put("shop_id", shopId)
                put("status", "UNPAID")
                put("type", "take-away")
            }
        ).also {
            // This is captured immediately after the response, before another request can change
            // RequestTrace.current.
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }
    } catch (e: Throwable) {
        // Cancellation must propagate, otherwise a cancelled coroutine would be reported and
        // continue with an error model.
        if (e is CancellationException) throw e
        e.printStackTrace()
        val httpException = e as? HttpException

        if (httpException != null) {
            // With an HTTP response available, the request that was actually sent is used as the
            // source of URL, method and body.
            val request = httpException.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = Buffer()
                    // The body is written into a buffer and read as UTF-8; for example, a
                    // 9,000-character body keeps its first 8,192 characters followed by
                    // "...(truncated)".
                    body.writeTo(buffer)
                    buffer.readString(Charsets.UTF_8).let {
                        if (it.length > 8_192) {
                            it.substring(0, 8_192) + "...(truncated)"
                        } else it
                    }
                }
            } catch (ignored: Exception) {
                // If the body cannot be read, only that field goes missing; error handling
                // continues.
                null
            }
        }

        // When there was no HttpException, or its request was unavailable, the trace recorded for
        // this call fills the gap.
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }

        if (httpException != null && httpException.code() == 401) {
            val request = httpException.response()?.raw()?.request
            // The header value without the "Bearer " prefix is what SessionCache.userToken stores,
            // so the two can be compared.
            val requestToken = request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken

            // A 401 only invalidates the session when it answers a request made with the current token
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                // The session is dropped only for a 401 that answers the current, non-empty token.
                SessionManager.onUnauthorized()
            } else {
                // A 401 for an older token or no token is logged without logging out, showing just
                // four characters of each token followed by "***".
                ErrorReporter.report(
                    "Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.take(4)?.plus("***"),
                        "currentToken" to currentToken.take(4) + "***",
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace(),
                    )
                )
            }
        }

        var xid: String? = null
        var httpMsg: String? = null
        if (httpException != null) {
            // x-tid from the response headers identifies the failed call, and RequestTrace's xid
            // is the fallback when it is absent.
            xid = httpException.response()?.headers()?.get("x-tid")
            httpMsg = try {
                httpException.response()?.errorBody()?.source()?.use { source ->
                    Buffer().also {
                        // The error body is read once, up to min(8192, contentLength) bytes; with
                        // contentLength -1 (unknown), the 8,192 cap applies.
                        val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
                        source.read(
                            it, if (contentLength >= 0L) min(
                                8192L, contentLength
                            ) else 8192L
                        )
                    }.readUtf8()
                }
            } catch (ignored: Exception) {
                null
            }
        }

        // ApiException turns the throwable into a typed error whose toResponse result is what the
        // caller receives.
        val ae = ApiException.from(e)
        val errorResponse: BaseModel<SubOrderQuantityModel> = ae.toResponse()
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (httpException != null) httpException.code() else ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to ae.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        // Clearing after the upload keeps this request's trace out of later reports.
        RequestTrace.current.clear()
        return errorResponse
    }

    if (model.code != 0) {
        // A parsed response with a nonzero code is uploaded as phase 2 with its reason and data,
        // but is not converted or thrown.
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        RequestTrace.current.clear()
    }
    return model
}
