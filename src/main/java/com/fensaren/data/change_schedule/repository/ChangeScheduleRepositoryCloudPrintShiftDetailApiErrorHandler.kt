/*
 * Fetches cloud print shift detail and turns any failure other than cancellation into a BaseModel
 * error. A returned model with a nonzero code is reported as phase 2. A thrown error is reported
 * as phase 1, with the request's URL, method and body taken from the HttpException's raw request
 * or else from RequestTrace.CurrentRequest. A 401 ends the session only when it carries the token
 * still held in SessionCache.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.text.Charsets
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun ChangeScheduleNetSource.cloudPrintShiftDetailApiErrorHandler(params: Map<String, Any>): BaseModel<Any> {
    return try {
        // The model is returned unchanged; the apply block only reports and never alters the
        // result.
        changeScheduleApi.cloudPrintShiftDetail(params)
            .apply {
                RequestTrace.CurrentRequest.let { currentRequest ->
                    val requestUrl = currentRequest.url()
                    val requestMethod = currentRequest.method()
                    val requestBody = currentRequest.body()
                    // Code 0 counts as success: nothing is reported and the trace is left in
                    // place.
                    if (code != 0) {
                        ErrorReporter.report("apiError", mapOf(
                            "phase" to 2,
                            "code" to code,
                            "msg" to msg,
                            "reason" to reason,
                            "data" to data,
                            "xid" to currentRequest.xid(),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrace" to ErrorReporter.stackTrace()
                        ), upload = true)

                        currentRequest.clear()
                    }
                }
            }
    } catch (e: Throwable) {
        // Cancellation is rethrown so the calling coroutine stops instead of receiving an error
        // model.
        if (e is CancellationException) throw e
        e.printStackTrace()

        // 提取请求详细信息
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        
        if (e is HttpException) {
            // 直接从异常捕获详细请求信息
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // The body is written into an okio buffer and capped; a failure while writing gives
            // null so the original error is still reported. Example: a 10000-character body is
            // kept as its first 8192 characters plus the truncation marker.
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val content = buffer.readString(Charsets.UTF_8)
                    if (content.length > 8192) content.substring(0, 8192) + "...(truncated)" else content
                }
            } catch (ex: Exception) {
                null
            }
        }
        
        // 如果上述方式无法获取，再从全局变量获取作为兜底
        if (requestUrl == null) {
            RequestTrace.CurrentRequest.let { currentRequest ->
                requestUrl = currentRequest.url()
                requestMethod = currentRequest.method()
                requestBody = currentRequest.body()
            }
        }

        // Only a non-empty token that exactly matches SessionCache.userToken calls
        // SessionManager.onUnauthorized, so a 401 answering a request sent with an earlier token
        // leaves the present session alone.
        if (e is HttpException && e.code() == 401) {
            val requestTokenString = e.response()?.raw()?.request?.header("Authorization")
            val requestToken = requestTokenString?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            
            if (requestToken != null && requestToken.isNotEmpty() && requestToken == currentToken) {
                SessionManager.onUnauthorized()
            } else {
                // 令牌只上报末四位
                ErrorReporter.report("Exception", mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                    "currentToken" to "***" + currentToken.takeLast(4),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace()
                ))
            }
        }
        
        val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        // Makes one read of at most 8192 bytes from the error body, fewer if the declared length
        // is smaller; an unknown length of -1 falls back to 8192. Any read failure leaves httpMsg
        // null.
        val httpMsg = try {
            val body = (e as? HttpException)?.response()?.errorBody()
            body?.source()?.use { source ->
                val buffer = okio.Buffer()
                val contentLength = body.contentLength()
                source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                buffer.readUtf8()
            }
        } catch (e: Exception) {
            null
        }
        
        // The returned model is built here, so its code and msg are exactly what the phase 1
        // report shows.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse()
        ErrorReporter.report("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to httpMsg,
            "type" to apiException.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: RequestTrace.current.xid()),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)

        // The trace is cleared only after the xid fallback above has read RequestTrace.current.
        RequestTrace.CurrentRequest.clear()
        return errorResponse
    }
}
