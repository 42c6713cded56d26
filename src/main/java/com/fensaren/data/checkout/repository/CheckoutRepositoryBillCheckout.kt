/*
 * Calls the bill-checkout endpoint with the given params and always hands back a BaseModel instead
 * of throwing. A reply with a non-zero code is logged as phase 2 and returned unchanged. Any
 * thrown error is first traced back to its request URL, method and body, taken from the
 * HttpException when possible and from RequestTrace otherwise, then turned into a model by
 * ApiException and logged as phase 1. A 401 clears the session only when the failed request
 * carried the token TokenCache still holds, and RequestTrace is cleared after every logged
 * failure.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun CheckoutRepository.billCheckout(params: Map<String,Any?>): BaseModel<BillCheckoutResultModel> {
    // Declared outside the try so the catch block can reuse anything set before a failure; both
    // stay null when the call itself throws.
    var apiMethod:String? = null
    var apiUrl:String? = null
    try {
        val response = checkoutApi.BillCheckout(params)
        // Read only after the call returns; when the code is 0 these values are neither logged nor
        // cleared.
        val info = RequestTrace
        apiUrl = info.url()
        apiMethod = info.method()
        val apiBody = info.body()

        // A code of 0 means success; any other code is an error that still arrives as a normal
        // reply, so it is logged here and then returned to the caller as is.
        if (response.code != 0){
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
                upload = true
            )
            // Cleared only on this path, after its values have gone into the log.
            info.clear()
        }
        return response
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var apiBody:String? = null

        // 优先从 HttpException 获取请求信息与请求体（body 是 RequestBody，需 writeTo 读出）
        if (e is HttpException) {
            val req = e.response()?.raw()?.request
            apiUrl = req?.url?.toString()
            apiMethod = req?.method
            try {
                // writeTo serialises the body into an in-memory buffer. A 10,000-character body
                // keeps its first 8192 characters plus "...(truncated)", while a body of 8192
                // characters or fewer is kept whole.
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
            // Also reached for errors that are not HttpException, such as network or parsing
            // failures, so they still log whatever RequestTrace holds.
            val info = RequestTrace
            apiUrl = info.url()
            apiMethod = info.method()
            apiBody = info.body()
        }

        var xid:String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // 401 错误：仅当请求所用 token 为当前 token 时清理 session
            if (e.code() == 401) {
                // "Bearer abc123" becomes "abc123" for comparison with the cached token; a missing
                // header gives null, which never matches.
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()

                // 只处理当前使用的请求
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // Only the last four characters of each token go into this log.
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
                    // A known length of 300 reads at most 300 bytes, while an unknown length (-1)
                    // reads at most 8192. A single read may return fewer bytes, and use closes the
                    // source afterwards.
                    source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        }

        // The caller receives this converted model, never the exception; its code and msg are also
        // what the log records.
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
        RequestTrace.clear()
        return model
    }
}
