/*
 * Fetches the delivery setting and always returns a BaseModel. A result with code 0 is returned
 * untouched, a nonzero business code is logged as phase 2, and any thrown error goes to
 * handleError, which logs it as phase 1 and converts it into a response. Request details come from
 * the shared RequestTrace.current, or from the raw OkHttp request inside an HttpException. The
 * trace is reset after each logged error, and a 401 clears the session only when it was sent with
 * the token still cached.
 */
package com.fensaren.data.delivery.orderpin.repository

import com.fensaren.data.delivery.orderpin.model.DeliverySettingModel
import com.fensaren.data.delivery.orderpin.request.DeliveryApi
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okhttp3.Request
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 获取配送设置并处理错误：业务错误与请求异常都会上报日志，401 时按令牌是否一致决定是否清理会话。
 */
class GetDeliverySettingErrorHandler(
    private val api: DeliveryApi,
    private val params: Map<String, Any?>,
) {
    suspend operator fun invoke(): BaseModel<DeliverySettingModel> {
        var requestUrl: String? = null
        var requestMethod: String? = null
        val result: BaseModel<DeliverySettingModel>
        val requestBody: String?
        try {
            result = api.getDeliverySetting(params)
            // Trace values are read only after the call returns; if the call throws, these stay
            // null and handleError finds the request details elsewhere.
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return handleError(e, requestUrl, requestMethod)
        }
        // 业务异常也上报并清理 RequestTrace
        val requestTrace = RequestTrace.current
        if (result.code != 0) {
            ErrorReporter.report("apiError", mapOf(
                "phase" to 2, "code" to result.code, "msg" to result.msg, "reason" to result.reason, "data" to result.data,
                "xid" to requestTrace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ), upload = true)
            // Reset follows the log because the log reads xid from this trace first; code 0 skips
            // both.
            requestTrace.clear()
        }
        return result
    }

    private fun handleError(e: Throwable, tracedUrl: String?, tracedMethod: String?): BaseModel<DeliverySettingModel> {
        e.printStackTrace()

        var requestUrl: String? = tracedUrl
        var requestMethod: String? = tracedMethod
        var requestBody: String? = null

        // The raw request's URL and method replace the traced ones, even when they are null.
        if (e is HttpException) {
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = request?.let { readRequestBody(it) }
        }

        // When no URL was found, URL, method and body all come from RequestTrace.current,
        // replacing any body read above.
        if (requestUrl == null) {
            val requestTrace = RequestTrace.current
            requestUrl = requestTrace.url()
            requestMethod = requestTrace.method()
            requestBody = requestTrace.body()
        }

        var httpMsg: String? = null
        var xid: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                val request = e.response()?.raw()?.request
                val requestToken = request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // A 401 from a request sent with an older or missing token is only logged, with
                // both tokens masked, so a session holding a newer token is not cleared.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report("Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace(),
                    ))
                }
            }
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buf = okio.Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // Makes at most one read of up to 8192 bytes: a contentLength of 500 asks for
                    // 500, and -1 (unknown) asks for 8192. Any failure leaves httpMsg null.
                    source.read(buf, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buf.readUtf8()
                }
            } catch (_: Exception) { null }
        }

        val apiEx = ApiException.from(e)
        val response = apiEx.toResponse()
        val causeName = e.cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report("apiError", mapOf(
            "phase" to 1, "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to response.code, "msg" to response.msg, "httpMsg" to httpMsg,
            "type" to apiEx.type.name, "cause" to causeName,
            "xid" to (xid ?: RequestTrace.current.xid()),
            "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""), "stackTrace" to ErrorReporter.stackTrace(),
        ), upload = true)
        RequestTrace.current.clear()
        return response
    }

    /**
     * Copies the body into a buffer and decodes it as UTF-8. A 10000-character body becomes its
     * first 8192 characters plus "...(truncated)". A missing body or a write failure gives null.
     */
    private fun readRequestBody(request: Request): String? {
        return try {
            request.body?.let { body ->
                val buffer = okio.Buffer()
                body.writeTo(buffer)
                val raw = buffer.readString(Charsets.UTF_8)
                if (raw.length > 8192) raw.substring(0, 8192) + "...(truncated)" else raw
            }
        } catch (_: Exception) { null }
    }

    // 日志中只保留令牌首尾少量字符
    private fun maskToken(token: CharSequence?): String? {
        if (token == null) return null
        if (token.length <= 8) return "***"
        // A 12-character token abcdefghijkl becomes abcd***ijkl; a token of 8 characters or fewer
        // shows none of its characters.
        return token.take(4).toString() + "***" + token.takeLast(4)
    }
}
