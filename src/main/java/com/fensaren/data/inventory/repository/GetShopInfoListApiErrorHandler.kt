/*
 * Runs a shop-info list request through the supplied suspend function and turns both thrown errors
 * and non-zero result codes into logged, reported events. The request's URL, method and body come
 * from RequestTrace on success. On a throw they come from the HttpException's raw OkHttp request,
 * with RequestTrace as the fallback. Errors are returned as an error model rather than rethrown,
 * and both error paths end with RequestTrace.current.clear(), so the trace must be read before that call.
 */
package com.fensaren.data.inventory.repository

import com.fensaren.data.inventory.model.ShopInfoListModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException

internal suspend fun getShopInfoListApiErrorHandler(
    params: Map<String, Any?>,
    request: suspend (Map<String, Any?>) -> BaseModel<BaseListModel<ShopInfoListModel>>,
): BaseModel<BaseListModel<ShopInfoListModel>> {
    // These are declared outside the try so that both the catch block and the later non-zero-code
    // log can use them.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val model =
        try {
            val result = request(params)
            // They are read right after the call returns and before any reset, so they describe
            // this request.
            requestUrl = RequestTrace.url()
            requestMethod = RequestTrace.method()
            requestBody = RequestTrace.body()
            result
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()
            if (e is HttpException) {
                // This is null when the exception has no response, which leaves all three fields
                // null for the fallback below to fill.
                val httpRequest = e.response()?.raw()?.request
                requestUrl = httpRequest?.url?.toString()
                requestMethod = httpRequest?.method
                requestBody =
                    if (httpRequest != null) {
                        try {
                            val body = httpRequest.body
                            if (body != null) {
                                val buffer = Buffer()
                                body.writeTo(buffer)
                                val text = buffer.readString(Charsets.UTF_8)
                                // A 10,000-character body keeps its first 8,192 characters plus
                                // the truncation marker. Any failure while writing or decoding the
                                // body gives null.
                                if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                            } else {
                                null
                            }
                        } catch (ex: Exception) {
                            null
                        }
                    } else {
                        null
                    }
            } else {
                // Non-HTTP errors carry no request, so the fallback below takes every field from
                // RequestTrace.
                requestBody = null
            }
            // Fall back to the traced request when the exception carries none.
            if (requestUrl == null) {
                requestUrl = RequestTrace.url()
                requestMethod = RequestTrace.method()
                requestBody = RequestTrace.body()
            }
            val (xid, httpMsg) =
                if (e is HttpException) {
                    if (e.code() == 401) {
                        // A missing Authorization header gives null, which cannot equal a
                        // non-empty current token.
                        val requestToken =
                            e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken = TokenCache.currentToken()
                        // A 401 only counts when it was sent with the token still in use.
                        if (requestToken == currentToken && currentToken.length > 0) {
                            SessionManager.onUnauthorized()
                        } else {
                            // Stale or empty-token 401s are only logged, without report, and the
                            // session is left alone. maskToken turns "abcdefgh" into "abcdef***"
                            // and a three-character token into "***".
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
                    // When the x-tid header is absent, the phase 1 log falls back to
                    // RequestTrace.xid().
                    val traceId = e.response()?.headers()?.get("x-tid")
                    val errorText =
                        try {
                            e.response()?.errorBody()?.source()?.use { source ->
                                val buffer = Buffer()
                                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                                // A length of 500 reads up to 500 bytes, 20,000 is capped at
                                // 8,192, and an unknown length of -1 reads up to 8,192. use closes
                                // the source, and read errors give null.
                                source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                                buffer.readUtf8()
                            }
                        } catch (ex: Exception) {
                            null
                        }
                    Pair(traceId, errorText)
                } else {
                    Pair(null, null)
                }
            val apiException = ApiException.from(e)
            // The typed error model built from the classified throwable is what the caller
            // receives.
            val response: BaseModel<BaseListModel<ShopInfoListModel>> = apiException.toResponse()
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to (if (e is HttpException) e.code() else ""),
                    "code" to response.code,
                    "msg" to response.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: RequestTrace.xid()),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
            // The trace is cleared before the early return so the next request starts without this
            // one's data.
            RequestTrace.current.clear()
            return response
        }
    // A call that returned with a non-zero code is logged as phase 2, with the server's msg,
    // reason and data, and is returned unchanged.
    if (model.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to RequestTrace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        RequestTrace.current.clear()
    }
    // Code 0 results come back with the trace still set, because only the error paths reset it.
    return model
}

// Only a short prefix of a token goes into the log.
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length > 6) it.substring(0, 6) + "***" else "*".repeat(it.length) }
