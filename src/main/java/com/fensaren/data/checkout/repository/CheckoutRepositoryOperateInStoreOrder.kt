/*
 * Calls the in-store order operation endpoint and returns a BaseModel, because any thrown error
 * other than cancellation is converted through ApiException instead of propagating. A response that arrives with a
 * non-zero code is logged as phase 2. A throw is logged as phase 1, with request details taken
 * from the HttpException's raw request or else from RequestTrace. RequestTrace is cleared after
 * either kind of logged failure.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.data.order.model.detail_v4.OrderOperationModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.text.Charsets
import kotlin.coroutines.cancellation.CancellationException

// 只保留令牌末尾几位，避免把完整令牌写进日志
private fun maskToken(token: CharSequence?): String? = when {
    // Null stays null and tokens of up to four characters become all asterisks ("abc" gives
    // "***"). Longer tokens keep only their last four characters, so "abcdefgh" gives "***efgh".
    token == null -> null
    token.length <= 4 -> "*".repeat(token.length)
    else -> "***" + token.takeLast(4)
}

suspend fun CheckoutRepository.operateInStoreOrderSafely(
    params: Map<String, Any>
): BaseModel<OrderOperationModel> {
    // These are declared outside the try so the catch block can see a URL and method the try
    // already read before something threw.
    var requestUrl: String? = null
    var requestMethod: String? = null
    return try {
        val response = checkoutApi.operateInStoreOrder(params)
        val logRequest = RequestTrace
        requestUrl = logRequest.url()
        requestMethod = logRequest.method()
        val requestBody = logRequest.body()
        // 接口返回成功，但code非0，记录一条日志
        if (response.code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to logRequest.xid(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // The tracer is cleared only on the non-zero-code path, so a code of 0 returns the
            // response and leaves RequestTrace untouched.
            logRequest.clear()
        }
        response
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        // 尝试从异常中提取完整的 httpUrl
        var requestBody: String? = null

        // For HTTP errors, the URL, method and body come from the OkHttp request attached to the
        // Retrofit response.
        if (e is HttpException) {
            // 使用潜在的API方法获取请求信息
            val rawRequest = e.response()?.raw()?.request
            requestUrl = rawRequest?.url?.toString()
            requestMethod = rawRequest?.method
            // 尝试获取请求体（如果适用）
            requestBody = rawRequest?.body?.let { body ->
                try {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val readString = buffer.readString(Charsets.UTF_8)
                    // A body over 8192 characters is cut to its first 8192 plus a "...(truncated)"
                    // marker. A body that cannot be written to the buffer becomes null, so the
                    // error path keeps going.
                    if (readString.length > 8192) readString.substring(0, 8192) + "...(truncated)" else readString
                } catch (ex: Exception) {
                    null
                }
            }
        }

        // 取不到请求地址时，从请求追踪器获取补充信息
        val logRequest = RequestTrace
        // When no URL was found, as with a non-HTTP exception, URL, method and body are all
        // replaced from RequestTrace.
        if (requestUrl == null) {
            requestUrl = logRequest.url()
            requestMethod = logRequest.method()
            requestBody = logRequest.body()
        }

        var httpBody: String? = null
        var traceString: String? =null
        run {
            if (e is HttpException) {
                // On a 401 the session is cleared only if the Bearer token sent equals the cached
                // token and that cached token is non-empty. For example, "Bearer abc123" with
                // cached "abc123" logs out. A missing header, a different token or an empty cache
                // only logs the masked tokens.
                if (e.code() == 401) {
                    val mine = TokenCache.currentToken()
                    val rawRequest = e.response()?.raw()?.request
                    val authHeader = rawRequest?.header("Authorization")
                    val prefixBear = "Bearer "
                    val requestToken = authHeader?.removePrefix(prefixBear)

                    if (requestToken != mine || mine.isEmpty()) {
                        ErrorReporter.report(
                            "Exception",
                            mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to maskToken(requestToken),
                                "currentToken" to maskToken(mine),
                                "requestUrl" to (requestUrl ?: ""),
                                "requestMethod" to (requestMethod ?: ""),
                                "requestBody" to (requestBody ?: ""),
                                "stackTrack" to ErrorReporter.stackTrace()
                            )
                        )
                    } else {
                        // 仍然退登
                        SessionManager.onUnauthorized()
                    }
                }
                // When the x-tid response header is present, it is used as the xid in the final
                // log instead of RequestTrace.xid().
                traceString = e.response()?.headers()?.get("x-tid")
                try {
                    httpBody = e.response()?.errorBody()?.source()?.use { source ->
                        val buf = Buffer()
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // At most 8192 bytes of the error body are read: a length of 500 reads
                        // 500, and an unknown length of -1 reads up to 8192. use closes the source
                        // afterwards, and any failure leaves httpBody null.
                        val readCount = if (contentLength >= 0) {
                            minOf(8_192.toLong(), contentLength)
                        } else {
                            8_192L
                        }
                        source.read(buf, readCount)
                        buf.readUtf8()
                    }
                } catch (ex: Exception) {
                    httpBody = null
                }
            }
        }
        // Whatever was thrown, ApiException.from classifies it and toResponse builds the BaseModel
        // returned to the caller, so callers check the code instead of catching.
        val apiErr = ApiException.from(e)
        val baseResponse = apiErr.toResponse()
        // 记录错误日志
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to baseResponse.code,
                "msg" to baseResponse.msg,
                "httpMsg" to httpBody,
                "type" to apiErr.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (traceString ?: RequestTrace.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // 清理当前请求追踪器
        logRequest.clear()
        baseResponse
    }
}
