/*
 * Wraps the dishes-statistics call on ChangeScheduleNetSource so that a failure comes back as an
 * error BaseModel rather than an exception. Coroutine cancellation is the exception and is
 * rethrown. Request URL, method and body come from RequestTrace.CurrentRequest after a successful
 * call; after a failure they come from the HttpException's raw request, with the trace as
 * fallback. A 401 whose token matches SessionCache.userToken goes to
 * SessionManager.onUnauthorized. Failures and non-zero response codes are reported through
 * ErrorReporter with upload, and the trace is then cleared.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 已付菜品统计，带错误处理
 */
suspend fun ChangeScheduleNetSource.getPaidDishesStatisticsWithErrorHandling(
    params: Map<String, Any?>,
): BaseModel<BaseListModel<ProductSkuModel>> {
    // 请求成功后已取到的请求信息，出现异常时继续沿用
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // The catch block either rethrows or returns, so response only ever holds the model the API
    // returned.
    val response = try {
        val result = changeScheduleApi.dishesStatistics(params)
        // The trace is read after the call returns, so these values describe this request and feed
        // the phase 2 report.
        val req = RequestTrace.CurrentRequest
        requestUrl = req.url()
        requestMethod = req.method()
        requestBody = req.body()
        result
    } catch (e: Throwable) {
        // Catching Throwable would otherwise swallow coroutine cancellation, so it is rethrown
        // before any handling.
        if (e is CancellationException) throw e
        e.printStackTrace()
        var xTid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // The body is written to a buffer and decoded as UTF-8; text over 8192 characters is
            // cut, so 10000 characters become the first 8192 plus "...(truncated)". Any failure
            // here only leaves the body null.
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val text = buffer.readString(Charsets.UTF_8)
                    val codeLimitedNum = 8192
                    if (text.length > codeLimitedNum) {
                        text.substring(0, codeLimitedNum) + "...(truncated)"
                    } else {
                        text
                    }
                }
            } catch (e: Exception) {
                null
            }
        }
        val req = RequestTrace.CurrentRequest
        // Non-HTTP failures, or an HttpException without a request URL, take all three fields from
        // the trace together.
        if (requestUrl == null) {
            requestUrl = req.url()
            requestMethod = req.method()
            requestBody = req.body()
        }
        if (e is HttpException) {
            // SessionManager.onUnauthorized is called only when the request's Bearer token equals
            // the non-empty session token; a different or missing token is just reported, masked
            // to four characters, so "abcd1234" becomes "abcd***".
            if (e.code() == 401) {
                val responseToken = e.response()?.raw()?.request?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val userToken = SessionCache.userToken
                if (responseToken == userToken && !userToken.isNullOrEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    val logger = ErrorReporter
                    logger.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to responseToken?.let { "${it.take(4)}***" },
                            "currentToken" to userToken?.let { "${it.take(4)}***" },
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to logger.stackTrace()
                        )
                    )
                }
            }

            xTid = e.response()?.headers()?.get("x-tid")
            // 读取后端返回的错误响应体
            try {
                val body = e.response()?.errorBody()
                val source = body?.source()
                if (body != null && source != null) {
                    source.use {
                        val buffer = Buffer()
                        val contentLength = body.contentLength()
                        // One read of at most 8192 bytes: a declared length of 300 reads up to
                        // 300, 20000 is capped at 8192, and an unknown length (-1) uses 8192. use
                        // closes the source, and any exception leaves httpMsg null.
                        val bytesToRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                        it.read(buffer, bytesToRead)
                        httpMsg = buffer.readUtf8()
                    }
                }
            } catch (_: Exception) {}
        }
        // Any Throwable other than a cancellation ends here as a returned error BaseModel; the
        // original Throwable is not rethrown.
        val business = ApiException.from(e)
        // The mapped response's code and msg are both logged and returned to the caller.
        val errorResponse = business.toResponse()
        val logger = ErrorReporter
        logger.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to business.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: req.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to logger.stackTrace()
            ),
            upload = true
        )
        // The trace is cleared only after the report has taken its xid.
        req.clear()
        return errorResponse
    }
    // A non-zero code is reported with the server's reason and data but still returned unchanged;
    // code 0 is neither reported nor cleared here.
    if (response.code != 0) {
        val req = RequestTrace.CurrentRequest
        val logger = ErrorReporter
        logger.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to req.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to logger.stackTrace()
            ),
            upload = true
        )
        req.clear()
    }
    return response
}
