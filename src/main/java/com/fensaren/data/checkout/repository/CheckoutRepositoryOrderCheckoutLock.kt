/*
 * Sends a checkout lock request built from shop, order, ECR and paying info, and always returns a
 * BaseModel instead of throwing. A non-zero code in the returned response is logged as phase 2.
 * Any Throwable becomes an ApiException response and is logged as phase 1, after request details
 * are gathered from the HttpException's raw request or from RequestTrace. A 401 carrying the
 * current non-empty token clears the session, and a mismatched 401 is only logged.
 */
package com.fensaren.data.checkout.repository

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
    // This masks a token before logging. A null token gives null, and "wxyz" gives "****".
    // "token9876" keeps its last four characters and gives "***9876".
    token == null -> null
    token.length <= 4 -> "*".repeat(token.length)
    else -> "***" + token.takeLast(4)
}

suspend fun CheckoutRepository.orderCheckoutLockSafely(
    shopId: String,
    orderId: String,
    ecrId: String,
    payingInfo: String
): BaseModel<Any> {
    // Kept outside the try, so a URL or method read there is still available to the catch block if
    // a later step throws.
    var requestUrl: String? = null
    var requestMethod: String? = null
    return try {
        // The four arguments are sent as one map under snake_case keys, for example shopId under
        // "shop_id".
        val params = mutableMapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
            "ecr_id" to ecrId,
            "paying_info" to payingInfo
        )

        val response = checkoutApi.orderCheckoutLock(params)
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
            // Only a non-zero code clears the tracer here, and a code of 0 simply returns the
            // response.
            logRequest.clear()
        }
        response
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        // 尝试从异常中提取完整的 httpUrl
        var requestBody: String? = null

        // The Retrofit response's raw OkHttp request is the first source of URL, method and body
        // for the error log.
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
                    // Anything longer than 8192 characters keeps its first 8192 followed by
                    // "...(truncated)". If writing the body fails, the result is null instead of
                    // an exception.
                    if (readString.length > 8192) readString.substring(0, 8192) + "...(truncated)" else readString
                } catch (ex: Exception) {
                    null
                }
            }
        }

        // 取不到请求地址时，从请求追踪器获取补充信息
        val logRequest = RequestTrace
        // Without a URL, which is always the case for non-HTTP throwables, method and body are
        // also taken from RequestTrace. This replaces anything read above.
        if (requestUrl == null) {
            requestUrl = logRequest.url()
            requestMethod = logRequest.method()
            requestBody = logRequest.body()
        }

        var httpBody: String? = null
        var traceString: String? =null
        run {
            if (e is HttpException) {
                // A 401 logs the user out only when the request's Authorization value, minus
                // "Bearer ", matches a non-empty cached token. For example, a request sent with
                // "Bearer old1" while the cache holds "new2" is ignored and logged, with both
                // tokens masked.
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
                // The server's x-tid header takes priority over RequestTrace.xid() for the logged
                // xid.
                traceString = e.response()?.headers()?.get("x-tid")
                try {
                    httpBody = e.response()?.errorBody()?.source()?.use { source ->
                        val buf = Buffer()
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // The read is capped at 8192 bytes. A content length of 100 reads 100, and
                        // -1 (unknown) reads up to 8192. The source is closed by use, and a read
                        // failure sets httpBody to null.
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

        // ApiException.from maps the throwable, and toResponse yields the BaseModel handed back,
        // so callers inspect the code instead of handling exceptions.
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
