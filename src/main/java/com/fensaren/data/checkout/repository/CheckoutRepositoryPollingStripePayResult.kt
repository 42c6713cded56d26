/*
 * Fetches the Stripe payment result for one pre-checkout id and shop through ghlPayApi and never
 * throws to its caller, except to pass on coroutine cancellation. A reply carrying a non-zero code is logged as phase 2 and passed back
 * unchanged. On any thrown error, the request's URL, method and body are recovered, first from the
 * HttpException and otherwise from RequestTrace. ApiException then converts the error into the
 * returned model, which is logged as phase 1. A 401 ends the session only if the rejected request
 * used the token currently cached.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.data.checkout.model.PollingStripePayResultModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun CheckoutRepository.pollingStripePayResult(
    preCheckoutId: String,
    shopId: String,
): BaseModel<PollingStripePayResultModel> {
    // Kept outside the try so the catch block sees values set before the failure; both remain null
    // if the request itself threw.
    var apiUrl: String? = null
    var apiMethod: String? = null
    try {
        val response = ghlPayApi.pollingStripePayResult(preCheckoutId, shopId)
        // Read only after a reply arrives; when the code is 0 these values are neither logged nor
        // cleared.
        val info = RequestTrace
        apiUrl = info.url()
        apiMethod = info.method()
        val apiBody = info.body()
        // Non-zero codes are errors delivered as ordinary replies, so they are logged but still
        // returned to the poller unchanged.
        if (response.code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to info.xid(),
                    "requestUrl" to (apiUrl ?: ""),
                    "requestMethod" to (apiMethod ?: ""),
                    "requestBody" to (apiBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
            // Cleared only on this path, after the log has captured its values.
            info.clear()
        }
        return response
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var apiBody: String? = null

        // 优先从 HttpException 获取请求信息与请求体（body 是 RequestBody，需 writeTo 读出）
        if (e is HttpException) {
            val req = e.response()?.raw()?.request
            apiUrl = req?.url?.toString()
            apiMethod = req?.method
            try {
                // The body is written into a buffer to be read as text. For example, a
                // 9000-character body is cut to 8192 characters with "...(truncated)" appended.
                apiBody = req?.body?.let { requestBody ->
                    val buffer = Buffer()
                    requestBody.writeTo(buffer)
                    val text = buffer.readString(Charsets.UTF_8)
                    // 请求体过长时截断
                    if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                }
            } catch (_: Exception) {
                // 忽略 body 读取异常
            }
        }

        // 获取不到 url 时，从 RequestTrace 兜底
        if (apiUrl == null) {
            // Covers failures that are not HttpException as well, so a timeout or parsing error
            // still logs what RequestTrace recorded.
            val info = RequestTrace
            apiUrl = info.url()
            apiMethod = info.method()
            apiBody = info.body()
        }

        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // 401 错误：仅当请求所用 token 为当前 token 时清理 session
            if (e.code() == 401) {
                // Removing "Bearer " lets the header value compare directly with the cached token;
                // a missing header yields null and never matches.
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()

                // 只处理当前使用的请求
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    // Reached only when both tokens are equal and not empty, so a 401 from a
                    // request made with an older token leaves the current session alone.
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception",
                        mapOf("msg" to "收到旧请求或空请求的401，已忽略", "requestToken" to requestToken?.takeLast(4), "currentToken" to currentToken.takeLast(4), "requestUrl" to (apiUrl ?: ""), "requestMethod" to (apiMethod ?: ""), "requestBody" to (apiBody ?: ""), "stackTrack" to ErrorReporter.stackTrace())
                    )
                }
            }

            xid = e.response()?.headers()?.get("x-tid")
            // 错误响应体最多读取 8192 字节
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // With a content length of 500, at most 500 bytes are requested; with an
                    // unknown length (-1), at most 8192. The read may return less, and use closes
                    // the source.
                    source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        }

        // This model, not the exception, is what the caller receives; its code and msg also feed
        // the log.
        val apiError = ApiException.from(e)
        val model = apiError.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to httpMsg,
                "type" to apiError.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.xid()),
                "requestUrl" to (apiUrl ?: ""),
                "requestMethod" to (apiMethod ?: ""),
                "requestBody" to (apiBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // Cleared after the failure is logged, so trace values do not carry over into the next
        // request's error log.
        RequestTrace.clear()
        return model
    }
}
