/*
 * Saves the delivery setting with the same error flow as the fetch, returning BaseModel<Any>.
 * Business codes other than 0 are logged with the traced request and then reset the trace. Thrown
 * errors other than cancellation are logged with whatever request details can be recovered, turned into a response by
 * ApiException, and never rethrown to the caller. The session is cleared only for a 401 whose
 * Authorization token still matches the cached one.
 */
package com.fensaren.data.delivery.orderpin.repository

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
 * 保存配送设置并处理错误：业务错误与请求异常都会上报日志，401 时按令牌是否一致决定是否清理会话。
 */
class UpdateDeliverySettingErrorHandler(
    private val api: DeliveryApi,
    private val params: Map<String, Any?>,
) {
    suspend operator fun invoke(): BaseModel<Any> {
        var requestUrl: String? = null
        var requestMethod: String? = null
        val result: BaseModel<Any>
        val requestBody: String?
        try {
            result = api.updateDeliverySetting(params)
            // Read after the call so the trace describes this request; an exception before here
            // leaves URL and method null.
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            return handleError(e, requestUrl, requestMethod)
        }
        // Captured once so the logged xid and the following reset act on the same trace.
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
            requestTrace.clear()
        }
        return result
    }

    /**
     * tracedUrl and tracedMethod are null when the call itself threw, so the sources below decide
     * the logged request.
     */
    private fun handleError(e: Throwable, tracedUrl: String?, tracedMethod: String?): BaseModel<Any> {
        e.printStackTrace()

        var requestUrl: String? = tracedUrl
        var requestMethod: String? = tracedMethod
        var requestBody: String? = null

        if (e is HttpException) {
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = request?.let { readRequestBody(it) }
        }

        // The fallback applies when the exception is not an HttpException or its raw request had
        // no URL.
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
                // Strips only a leading "Bearer " so it can be compared with TokenCache.currentToken(); a
                // missing header gives null, which never matches.
                val requestToken = request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // Both conditions are needed: equal tokens prove the 401 answers the current
                // session, and the non-empty check keeps an empty cache from matching.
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
            // The x-tid header is preferred; without it the log falls back to the current trace's
            // xid.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buf = okio.Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // Reads are capped at 8192 bytes so a large error body cannot inflate the log;
                    // an unknown length (-1) still reads up to the cap.
                    source.read(buf, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buf.readUtf8()
                }
            } catch (_: Exception) { null }
        }

        // The response handed back to the caller is derived from this exception, so a failed save
        // reaches it as a BaseModel.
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
        // Runs after logging, since the xid fallback above reads the current trace.
        RequestTrace.current.clear()
        return response
    }

    private fun readRequestBody(request: Request): String? {
        return try {
            request.body?.let { body ->
                val buffer = okio.Buffer()
                body.writeTo(buffer)
                val raw = buffer.readString(Charsets.UTF_8)
                // For example, a 9000-character body is cut to 8192 characters with
                // "...(truncated)" appended.
                if (raw.length > 8192) raw.substring(0, 8192) + "...(truncated)" else raw
            }
        } catch (_: Exception) { null }
    }

    // 日志中只保留令牌首尾少量字符
    private fun maskToken(token: CharSequence?): String? {
        if (token == null) return null
        if (token.length <= 8) return "***"
        // Keeps the first and last four characters, so a 20-character token shows 8 of them around
        // ***.
        return token.take(4).toString() + "***" + token.takeLast(4)
    }
}
