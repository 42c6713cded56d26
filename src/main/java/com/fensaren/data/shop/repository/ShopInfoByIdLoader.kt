/*
 * Fetches one shop's info by passing a query-parameter map to the repository's shop API and
 * converts every outcome except cancellation into a BaseModel. A response with a non-zero code
 * goes to ErrorReporter as phase 2, using the request details in RequestTrace.CurrentRequest, and
 * is returned as received. Any other thrown error is reported as phase 1. That report carries the
 * request taken from the HttpException or the trace, the x-tid header, up to 8 KiB of error body
 * and the result of ApiException.from. A 401 whose bearer token matches the stored session token
 * triggers SessionManager.onUnauthorized.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.io.use
import kotlin.coroutines.cancellation.CancellationException

/**
 * Loads one shop's info with the given query params; errors other than cancellation never escape
 * and come back as a BaseModel.
 */
internal class ShopInfoByIdLoader(
    private val repository: ShopRepository,
    private val params: Map<String, Any>
) {
    suspend fun load(): BaseModel<com.fensaren.data.shop.model.ShopsItemModel> {
        return try {
            // The params map is handed to the API unchanged; failures from this call, HTTP or
            // otherwise, are handled by the catch block below.
            val response = repository.shopApi.getShopInfoById(params)
            // apply makes RequestTrace.CurrentRequest the receiver, so url(), method(), body() and
            // the xid() in the report below read the traced request.
            RequestTrace.CurrentRequest.apply {
                val requestUrl = url()
                val requestMethod = method()
                val requestBody = body()
                // Any code other than 0 is treated as a business error. E.g. code 0 returns
                // silently, while code 500 in the body reports phase 2 and still returns the same
                // response object.
                if (response.code != 0) {
                    ErrorReporter.report(
                        "apiError",
                        params = mapOf(
                            "phase" to 2,
                            "code" to response.code,
                            "msg" to response.msg,
                            "reason" to response.reason,
                            "data" to response.data,
                            "xid" to xid(),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrace" to ErrorReporter.stackTrace()
                        ),
                        upload = true
                    )
                    // The trace is cleared after the phase 2 report; on code 0 it is kept.
                    RequestTrace.CurrentRequest.apply { clear() }
                }
            }
            response
        } catch (throwable: Throwable) {
            // Cancellation must keep propagating so the coroutine stops; every other throwable is
            // converted below.
            if (throwable is CancellationException) throw throwable
            throwable.printStackTrace()
            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            if (throwable is HttpException) {
                // Each link is null-safe, so a response without a raw request leaves the URL and
                // method null and sends the code to the trace fallback.
                val req = throwable.response()?.raw()?.request
                requestUrl = req?.url?.toString()
                requestMethod = req?.method
                // The request body is cut to 8 KiB for the report
                requestBody = try {
                    req?.body?.let {
                        val buffer = Buffer()
                        it.writeTo(buffer)
                        val raw = buffer.readString(Charsets.UTF_8)
                        // E.g. 9,000 characters become the first 8,192 characters followed by
                        // "...(truncated)". A body that fails to write to the buffer gives null.
                        if (raw.length > 8 * 1024) raw.substring(0, 8 * 1024) + "...(truncated)" else raw
                    }
                } catch (ignore: Exception) {
                    null
                }
            }
            // Non-HTTP errors, or HTTP errors without a URL, take URL, method and body from the
            // trace together.
            if (requestUrl == null) {
                requestUrl = RequestTrace.CurrentRequest.url()
                requestMethod = RequestTrace.CurrentRequest.method()
                requestBody = RequestTrace.CurrentRequest.body()
            }
            var xid: String? = null
            var httpMsg: String? = null
            if (throwable is HttpException) {
                if (throwable.code() == 401) {
                    // The Authorization header of the failed request, minus "Bearer ", is compared
                    // with SessionCache.userToken.
                    val reqAuth = throwable.response()
                        ?.raw()?.request
                        ?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    val currentToken = SessionCache.userToken
                    // Only a 401 for the current, non-empty token invalidates the connection
                    if (reqAuth != currentToken || currentToken.isNullOrEmpty()) {
                        // Reached when the tokens differ or the stored token is null or empty;
                        // even equal null tokens land here. Only the masked last four characters
                        // of each token are reported.
                        ErrorReporter.report(
                            "Exception",
                            params = mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to maskToken(reqAuth),
                                "currentToken" to maskToken(currentToken),
                                "requestUrl" to (requestUrl ?: ""),
                                "requestMethod" to (requestMethod ?: ""),
                                "requestBody" to (requestBody ?: ""),
                                "stackTrack" to ErrorReporter.stackTrace()
                            )
                        )
                    } else {
                        // Only a 401 sent with the current, non-empty token gets here.
                        SessionManager.onUnauthorized()
                    }
                }
                // The x-tid header from the error response is used as the phase 1 xid when
                // present.
                xid = throwable.response()
                    ?.headers()
                    ?.get("x-tid")

                try {
                    httpMsg = throwable.response()
                        ?.errorBody()?.source()?.use {
                            val buffer = Buffer()
                            // An unknown length of -1 reads up to 8192 bytes, and a known length
                            // reads min(8192, length); e.g. a 20,000-byte body asks for 8192.
                            val len = throwable.response()?.errorBody()?.contentLength() ?: 0L
                            // Reads at most 8 KiB of the error body
                            it.read(buffer, if (len >= 0L) minOf(8192L, len) else 8192L)
                            buffer.readUtf8()
                        }
                } catch (ignore: Exception) {
                    httpMsg = null
                }
            }
            // The response built here is both the phase 1 report's code and msg and the value
            // returned to the caller.
            val apiEx = ApiException.from(throwable)
            val resp = apiEx.toResponse()

            // "e.code" holds the HTTP status for HttpException and an empty string otherwise;
            // "cause" is "null" when there is no cause.
            ErrorReporter.report(
                "apiError",
                params = mapOf(
                    "phase" to 1,
                    "exception" to throwable.javaClass.simpleName,
                    "e.code" to (if (throwable is HttpException) throwable.code() else ""),
                    "code" to resp.code,
                    "msg" to resp.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiEx.type.name,
                    "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: RequestTrace.CurrentRequest.xid()),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // The trace is cleared after the report has read its xid and request fallbacks.
            RequestTrace.CurrentRequest.apply { clear() }
            resp
        }
    }

    // Keeps only the last characters of a token so it can be compared without being exposed
    private fun maskToken(token: CharSequence?): String? =
        token?.let { "****" + it.takeLast(4) }
}
