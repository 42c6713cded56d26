/*
 * Fetches the count of unpaid in-store orders for one shop and always hands back a BaseModel
 * rather than throwing, except on coroutine cancellation. A successful call records URL, method
 * and body from RequestTrace, and a non-zero response code is reported as a phase 2 apiError. Any
 * other throwable is turned into a model through ApiException and reported as phase 1, with
 * request details taken from the HttpException or from RequestTrace. A 401 also goes through a
 * token check that decides whether SessionManager is told the session is unauthorized.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.order.model.SubOrderQuantityModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * The result is either the API's own model or the model built from the caught exception; callers
 * check its code rather than catching errors.
 */
suspend fun OrderRepository.fetchUnpaidInStoreQuantity(shopId: String): BaseModel<SubOrderQuantityModel> {
    // These are set only after getOrderQuantity returns, so the phase 2 report can include them.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response = try {
        val parameters = mapOf(
            "shop_id" to shopId,
            "status" to "UNPAID",
            "type" to "in-store"
        )
        val quantity = orderApi.getOrderQuantity(parameters)
        val trace = RequestTrace.CurrentRequest
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
        quantity
    } catch (e: Throwable) {
        // Rethrowing lets cancellation reach the coroutine instead of being turned into an error
        // result.
        if (e is CancellationException) throw e
        e.printStackTrace() // 打印原始异常堆栈

        var httpRequestUrl: String? = requestUrl
        var httpRequestMethod: String? = requestMethod
        var httpRequestBody: String? = null

        // 优先从HttpException中提取请求信息
        if (e is HttpException) {
            val httpRequest = e.response()?.raw()?.request
            httpRequestUrl = httpRequest?.url?.toString()
            httpRequestMethod = httpRequest?.method
            // A body that cannot be written into the buffer yields null here rather than
            // interrupting the error handling.
            httpRequestBody = try {
                httpRequest?.body?.let {
                    val buffer = Buffer()
                    it.writeTo(buffer)
                    val bodyString = buffer.readString(Charsets.UTF_8)
                    // A 10000-character body keeps its first 8192 characters plus the
                    // "...(truncated)" marker, while an 8192-character body is kept whole.
                    if (bodyString.length <= 8192) bodyString else bodyString.substring(
                        0,
                        8 * 1024
                    ) + "...(truncated)"
                }
            } catch (ex: Exception) {
                // 读取请求体失败时的降级处理
                null
            }
        }

        // 兜底从RequestTrace中获取请求信息
        if (httpRequestUrl == null) {
            // This fallback covers failures with no HTTP response, such as network errors, where
            // no URL came from the exception.
            val requestTrace = RequestTrace.CurrentRequest
            httpRequestUrl = requestTrace.url()
            httpRequestMethod = requestTrace.method()
            httpRequestBody = requestTrace.body()
        }
        val finalRequestUrl = httpRequestUrl
        val finalRequestMethod = httpRequestMethod
        val finalRequestBody = httpRequestBody

        // 单独处理 401：先比对当前 token，若与请求携带 token 一致则触发失效，否则忽略旧请求
        if (e is HttpException && e.code() == 401) {
            val rawHttpRequest = e.response()?.raw()?.request
            val authHeader = rawHttpRequest?.header("Authorization")
            // If the header lacks the "Bearer " prefix, the whole header value is compared with
            // the current token.
            val requestToken = authHeader?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            // Only a 401 for the token still in use ends the session, so a late 401 from a request
            // sent with an earlier token is logged with both tokens masked to their last four
            // characters.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                // 收到旧请求或空请求的401，仅记录日志
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                        "currentToken" to "***" + currentToken.takeLast(4),
                        "requestUrl" to (finalRequestUrl ?: ""),
                        "requestMethod" to (finalRequestMethod ?: ""),
                        "requestBody" to (finalRequestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }

        // When the header is missing, the report falls back to the xid from RequestTrace.current.
        val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        var httpErrorBodyString: String? = null
        if (e is HttpException) {
            // 读取错误体
            try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // 读取 Content-Length 头（如果存在）
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // An unknown length (-1) reads 8192 bytes, a length of 300 reads 300, and a
                    // length of 20000 is capped at 8192.
                    val bytesToRead =
                        if (contentLength < 0) 8 * 1024L else minOf(8 * 1024.toLong(), contentLength)

                    // A single read may return fewer bytes than requested, so the stored error
                    // body can be partial.
                    source.read(buffer, bytesToRead)
                    httpErrorBodyString = buffer.readUtf8()
                }
            } catch (ex: Exception) {
                // 读取失败时的处理
                httpErrorBodyString = null
            }
        }
        // 调用ApiException的静态工厂方法转换异常
        val apiException = ApiException.from(e)
        // Any failure other than cancellation is turned into a model result and returned, never rethrown.
        val result = apiException.toResponse()
        val stackTrace = ErrorReporter.stackTrace()
        val errorExtra = mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to result.code,
            "msg" to result.msg,
            "httpMsg" to httpErrorBodyString,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: RequestTrace.current.xid()),
            "requestUrl" to (finalRequestUrl ?: ""),
            "requestMethod" to (finalRequestMethod ?: ""),
            "requestBody" to (finalRequestBody ?: ""),
            "stackTrace" to stackTrace
        )
        // Phase 1 marks failures where no response model was parsed.
        ErrorReporter.report(
            "apiError",
            errorExtra,
            upload = true
        )

        // 清除当前请求追踪
        RequestTrace.CurrentRequest.clear()

        // Returning from inside catch exits the whole function, so response below is only ever a
        // parsed result.
        return result
    }
    // A non-zero code is treated as a server-side failure and reported, but the model is still
    // returned unchanged.
    if (response.code != 0) {
        val trace = RequestTrace.CurrentRequest
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to trace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // The trace is cleared only on these error paths, so a call that returns code 0 leaves
        // RequestTrace untouched.
        trace.clear()
    }
    return response
}
