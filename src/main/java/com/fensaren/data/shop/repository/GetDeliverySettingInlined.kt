/*
 * Loads the delivery settings for one shop and reports every failure other than a cancellation as
 * a returned BaseModel. The request URL, method and body are recorded from RequestTrace on
 * success. On failure they come from the HttpException's raw request, with RequestTrace as the
 * fallback. A 401 sent with the current non-empty cached token ends the session. An error response
 * whose code is not 0 is logged as phase 2 and passed back to the caller.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.shop.model.DeliverySettingModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

suspend fun ShopRepository.getDeliverySettingInlined(shopId: String): BaseModel<DeliverySettingModel> {
    val logger = ErrorReporter
    // 在 try 内逐项读取，出错时保留已读到的值
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response = try {
        // The shopId is passed to api as is, with no map wrapping.
        val result = shopApi.getDeliverySetting(shopId)
        val successTrace = RequestTrace.current
        requestUrl = successTrace.url()
        requestMethod = successTrace.method()
        requestBody = successTrace.body()
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        val httpXid: String?
        val httpMsg: String?
        if (e is HttpException) {
            val httpResponse = e.response()
            val request = httpResponse?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // The request body is read as UTF-8 and capped at 8192 chars, so 9000 chars become
            // 8192 plus "...(truncated)". It becomes null if writing to the buffer fails.
            requestBody = try { request?.body?.let { Buffer().also { b -> it.writeTo(b) }.readString(Charsets.UTF_8).let { r -> if (r.length > 8 * 1024) r.substring(0, 8 * 1024) + "...(truncated)" else r } } } catch (_: Exception) { null }
        } else {
            // Non-HTTP exceptions leave the URL null, which forces the RequestTrace values to be
            // used.
            requestBody = null
        }
        // 未能取得请求地址时，改用 RequestTrace 中记录的值
        if (requestUrl == null) {
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            // This fallback replaces any body read above with the traced one.
            requestBody = trace.body()
        }
        if (e is HttpException && e.code() == 401) {
            val request = e.response()?.raw()?.request
            // Removes the "Bearer " prefix before comparing the header with TokenCache.
            val requestToken = request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // The two tokens must be equal and non-empty before logout. A stale or absent token
            // leads only to an "Exception" log entry.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                logger.report("Exception", mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                    "currentToken" to "***" + currentToken.takeLast(4),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrack" to logger.stackTrace()
                ))
            }
        }
        if (e is HttpException) {
            // The x-tid response header, if any, becomes the logged xid. Otherwise
            // RequestTrace.current.xid() is used.
            val xid = e.response()?.headers()?.get("x-tid")
            httpXid = xid
            // 尝试读取响应体用于日志
            httpMsg = try {
                val body = e.response()?.errorBody()
                body?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // The error body read is limited to min(8192, contentLength). For example,
                    // 5000 reads up to 5000 bytes and -1 reads up to 8192. A read failure gives a
                    // null httpMsg.
                    source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (_: Exception) { null }
        } else {
            httpXid = null
            httpMsg = null
        }
        val apiException = ApiException.from(e)
        // This is the value the function returns on any failure other than a cancellation, so no
        // other exception reaches the caller.
        val errorResponse = apiException.toResponse()

        val causeName = e.cause?.javaClass?.simpleName ?: "null"

        logger.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to causeName,
                "xid" to (httpXid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to logger.stackTrace()
            ),
            upload = true
        )

        // The trace is cleared after logging, because the xid fallback above reads it.
        RequestTrace.current.clear()
        return errorResponse
    }

    // 请求成功时，code != 0 的业务错误日志
    if (response.code != 0) {
        // Phase 2 covers calls that succeeded at the HTTP level but carry a nonzero business code.
        val successTrace = RequestTrace.current
        logger.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to successTrace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to logger.stackTrace()
            ),
            upload = true
        )
        // The trace is cleared only after a logged failure of either phase.
        successTrace.clear()
    }

    return response
}
