/*
 * Sends the bill checkout request with the given parameter map and hands back a BaseModel on
 * failure rather than throwing, except that coroutine cancellation is rethrown. A nonzero backend
 * code is logged with details from RequestTrace.CurrentRequest. Thrown errors are logged with the
 * request's URL, method and body, plus the x-tid header and up to 8192 bytes of the error body. A
 * 401 whose request token matches the current non-empty cached token makes
 * ConnectionValidity.markInvalid run. The shared trace is cleared after either kind of log.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.data.checkout.model.BillCheckoutResultModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ConnectionValidity
import diagnostics.ErrorReporter
import diagnostics.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 下单请求接口
 */
suspend fun CheckoutRepository.billCheckout(params: Map<String, Any?>): BaseModel<BillCheckoutResultModel>{
    try {

        // The response passes through `also` untouched; the block only inspects it.
        return this.getCheckoutApi().BillCheckout(params).also {
            val currentReq = RequestTrace.CurrentRequest
            val requestUrl = currentReq.requestUrl()
            val requestMethod = currentReq.requestMethod()
            // These values are read even when the code is 0 and are then unused.
            val requestBody = currentReq.requestBody()
            // 后端返回非成功码
            if (it.code != 0){
                // ignoreFrequency = true is passed for this backend-error log.
                ErrorReporter.log("apiError", mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to currentReq.xid,
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ), ignoreFrequency = true)
                // Clearing happens only on the nonzero-code branch.
                RequestTrace.CurrentRequest.clear()
            }
        }
    } catch (e: Throwable) {
        // Rethrowing keeps cancellation working; without it, a cancelled checkout would look like
        // a failed request.
        if (e is CancellationException) throw e
        e.printStackTrace()

        // 从 Retrofit Response 提取请求信息
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null

        if (e is HttpException) {
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // A body over 8192 characters is cut to 8192 and marked as truncated. A body that
            // cannot be written gives null and does not stop the logging.
            requestBody = try {
                request?.body?.let {
                    val buffer = okio.Buffer()
                    it.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    if (bodyStr.length > 8192) bodyStr.substring(0, 8192) + "...(truncated)" else bodyStr
                }
            } catch (ex: Exception) { null }
        }

        // This fallback covers errors with no HTTP response, and HTTP errors whose raw request
        // yields no URL.
        if (requestUrl == null) {
            val currentReq = RequestTrace.CurrentRequest
            requestUrl = currentReq.requestUrl()
            requestMethod = currentReq.requestMethod()
            requestBody = currentReq.requestBody()
        }

        // httpMsg 可取，但这里我们需要先判是否401
        var xid: String? = null
        var httpMsg: String? = null
        var is401 = false
        if (e is HttpException) {
            is401 = e.code() == 401

            // 401 双重判断：只要有旧请求 token 不匹配就忽略
            if (is401) {
                // 从失败请求中提取token
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = SessionCache.getUserToken()

                // a. 判断请求中的token 和当前缓存的token 是否一致（用户是否切换）
                val isNewSession = !(requestToken == currentToken && currentToken.isNotEmpty())
                if (isNewSession) {
                    // Tokens are logged as their last six characters only, and this log omits
                    // ignoreFrequency.
                    ErrorReporter.log(
                        "Exception",
                        mapOf(
                            "msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                            "requestToken" to requestToken?.takeLast(6),
                            "currentToken" to currentToken.takeLast(6),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                } else {// b. 请求token和当前缓存的token一致。单纯401，可以认为token确实失效了
                    // This is the only place in this function that marks the connection invalid.
                    ConnectionValidity.markInvalid()
                }
            }

            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // A declared length of 500 reads 500 bytes, while 50000 or an unknown length
                    // reads at most 8192. The read may return fewer bytes.
                    val bytesToRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) { null }
        }

        // The typed error decides the returned BaseModel's code and msg, which are logged as well.
        val repoError = ApiException.fromThrowable(e)
        val response = repoError.toResponse<BillCheckoutResultModel>()
        ErrorReporter.log(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to repoError.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.CurrentRequest.xid),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            ignoreFrequency = true
        )

        // The trace is cleared on every path that reaches this point, whatever the error.
        RequestTrace.CurrentRequest.clear()

        return response
    }
}
