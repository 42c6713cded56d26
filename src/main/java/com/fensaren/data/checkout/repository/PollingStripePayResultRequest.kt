/*
 * Wraps the Stripe pay-result polling call so that failures come back as a BaseModel instead of
 * being thrown, with coroutine cancellation as the one exception rethrown. A normal response with
 * a nonzero code is reported together with the request details held in the shared
 * RequestTrace.CurrentRequest. A thrown error is reported with the request's URL, method and body,
 * which are taken from the HTTP exception or else from the trace. A 401 is passed to
 * SessionManager only when the failing request carried the current token. Both paths clear the
 * shared trace after they report.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.checkout.model.PollingStripePayResultModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 轮询Stripe支付结果
 */
suspend fun CheckoutRepository.fetchPollingStripePayResult(preCheckoutId: String, shopId: String): BaseModel<PollingStripePayResultModel>{
    try {

        // `also` runs the checks as a side effect and returns the same response object unchanged
        // to the caller.
        return this.ghlPayApi.pollingStripePayResult(preCheckoutId, shopId).also {
            // The traced request details are read for every response, but they are used only when
            // the code is nonzero.
            val currentReq = RequestTrace.CurrentRequest
            val requestUrl = currentReq.url()
            val requestMethod = currentReq.method()
            val requestBody = currentReq.body()
            // 后端返回非成功码
            if (it.code != 0){
                ErrorReporter.report("apiError", mapOf(
                    "phase" to 2,
                    "code" to it.code,
                    "msg" to it.msg,
                    "reason" to it.reason,
                    "data" to it.data,
                    "xid" to currentReq.xid(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ), upload = true)
                // The trace is cleared only after a report; when the code is 0, it is left as it
                // is.
                RequestTrace.CurrentRequest.clear()
            }
        }
    } catch (e: Throwable) {
        // Cancellation has to propagate so the coroutine can actually stop; catching it here would
        // turn a cancel into an error response.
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
            // The request body is written into an in-memory buffer and decoded as UTF-8. A body of
            // 10000 characters becomes its first 8192 plus the truncation marker. Any failure
            // while writing gives null and does not abort the report.
            requestBody = try {
                request?.body?.let {
                    val buffer = okio.Buffer()
                    it.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    if (bodyStr.length > 8192) bodyStr.substring(0, 8192) + "...(truncated)" else bodyStr
                }
            } catch (ex: Exception) { null }
        }

        // Non-HTTP errors carry no response, so requestUrl is still null here and all three fields
        // come from the shared trace.
        if (requestUrl == null) {
            val currentReq = RequestTrace.CurrentRequest
            requestUrl = currentReq.url()
            requestMethod = currentReq.method()
            requestBody = currentReq.body()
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
                val currentToken = SessionCache.userToken

                // a. 判断请求中的token 和当前缓存的token 是否一致（用户是否切换）
                val isNewSession = !(requestToken == currentToken && currentToken.isNotEmpty())
                if (isNewSession) {
                    // Only the last six characters of each token are logged, and this report is
                    // not flagged for upload.
                    ErrorReporter.report(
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
                    SessionManager.onUnauthorized()
                }
            }

            // If the x-tid header is absent, the report below falls back to
            // RequestTrace.current.xid().
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // The read size is the declared length capped at 8192, so 300 reads 300 and
                    // 20000 reads 8192. An unknown length of -1 reads up to 8192. A single read
                    // may return fewer bytes than requested.
                    val bytesToRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) { null }
        }

        // The converted error yields the BaseModel returned to the caller, and its code and msg
        // are also what gets reported.
        val repoError = ApiException.from(e)
        val response = repoError.toResponse()
        // Phase 1 marks a thrown failure, while phase 2 above marks a backend response with a
        // nonzero code.
        ErrorReporter.report(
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
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )

        RequestTrace.CurrentRequest.clear()

        return response
    }
}
