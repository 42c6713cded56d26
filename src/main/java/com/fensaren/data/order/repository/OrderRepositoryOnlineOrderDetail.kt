/*
 * Loads an order's detail and converts every outcome into a BaseModel of OnlineOrderDetailModel,
 * so callers never handle exceptions. Request URL, method and body are taken from RequestTrace on
 * success. On failure they come from the HttpException's raw request first, with RequestTrace as
 * the fallback. A 401 clears the session only for the current token. Failures are reported as
 * phase 1 with an ApiException-derived response, and completed calls with a non-zero code as phase
 * 2. RequestTrace is cleared after each report.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.OnlineOrderDetailModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 拉取订单详情
 * @param orderId 订单ID
 * @return BaseModel<OnlineOrderDetailModel> 订单详情数据
 */
suspend fun OrderRepository.getOnlineOrderDetail(orderId: String) : BaseModel<OnlineOrderDetailModel> {
    // The success path assigns these locals inside apply, and the phase 2 report reads them. The
    // catch path may reassign the URL and method.
    var originRequestUrl: String? = null
    var originRequestMethod: String? = null
    var requestBody: String? = null
    val result = try {
        orderApi.getOnlineOrderDetail(orderId)
            .apply {
                // The trace is sampled immediately after the call returns, while it still holds
                // this request's details.
                val traceInfo = RequestTrace
                originRequestUrl = traceInfo.url()
                originRequestMethod = traceInfo.method()
                requestBody = traceInfo.body()
            }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        // Only the catch path fills this body and only its reports log it. The phase 2 report uses
        // requestBody.
        var originRequestBody: String? = null

        if (e is HttpException) {
            // 优先从 HttpException 的响应中获取原始请求信息
            val request = e.response()?.raw()?.request
            originRequestUrl = request?.url?.toString()
            originRequestMethod = request?.method
            // The request body is serialized into a Buffer and decoded as UTF-8. A 10000-character
            // body is logged as its first 8192 characters plus "...(truncated)". A failed
            // serialization gives null instead of propagating.
            originRequestBody = request?.body?.let { body ->
                try {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val code = buffer.readString(Charsets.UTF_8)
                    if (code.length > 8*1024) {
                        "${code.substring(0, 8*1024)}...(truncated)"
                    } else {
                        code
                    }
                } catch (_: Exception) {
                    null
                }
            }
        }

        // A null URL means the throwable was not an HttpException or had no request attached, so
        // RequestTrace supplies URL, method and body.
        if (originRequestUrl == null) {
            val traceInfo = RequestTrace
            originRequestUrl = traceInfo.url()
            originRequestMethod = traceInfo.method()
            originRequestBody = traceInfo.body()
        }

        var xid: String? = null
        var responseBody: String? = null
        if (e is HttpException) {
            // The session is cleared only if the Authorization token, after removing "Bearer ",
            // matches the non-empty cached token. Otherwise the 401 belongs to a request made with
            // an outdated or empty token, and it is merely reported with masked tokens.
            if (e.code() == 401) {
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                if (requestToken == currentToken && currentToken.isNotEmpty() == true) {
                    // 请求的token和当前token相同
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { "${it.take(6)}***" },
                            "currentToken" to "${currentToken.take(6)}***",
                            "requestUrl" to (originRequestUrl ?: ""),
                            "requestMethod" to (originRequestMethod ?: ""),
                            "requestBody" to (originRequestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                }
            }

            // The x-tid header gives the trace id. When it is null, the phase 1 report uses
            // RequestTrace.current.xid().
            xid = e.response()?.headers()?.get("x-tid")

            responseBody = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // The read is capped at 8192 bytes: a known length of 500 reads 500, a length
                    // of 50000 or an unknown -1 reads 8192. The source is closed by `use`, and
                    // errors give null.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    val bytesToRead = if (contentLength >= 0) {
                        minOf(8192L, contentLength)
                    } else {
                        8192L
                    }
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        }

        // ApiException.from classifies the throwable, and toResponse produces the BaseModel
        // returned in its place. This return exits the function before the phase 2 check.
        val exp = ApiException.from(e)
        return exp.toResponse().apply {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to code,
                    "msg" to msg,
                    "httpMsg" to responseBody,
                    "type" to exp.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: RequestTrace.current.xid()),
                    "requestUrl" to (originRequestUrl ?: ""),
                    "requestMethod" to (originRequestMethod ?: ""),
                    "requestBody" to (originRequestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
        }.also {
            RequestTrace.clear()
        }
    }
    return result.apply {
        // A code other than 0 on a completed call is reported as phase 2 before being returned.
        // Code 0 returns unchanged without clearing RequestTrace.
        if (code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to code,
                    "msg" to msg,
                    "reason" to reason,
                    "data" to data,
                    "xid" to RequestTrace.current.xid(),
                    "requestUrl" to (originRequestUrl ?: ""),
                    "requestMethod" to (originRequestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
            RequestTrace.clear()
        }
    }
}
