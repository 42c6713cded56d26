/*
 * Fetches the ongoing shift for a shop and reports problems in two places. If the call returns,
 * the model's code is checked, and a nonzero code is reported with the request details held in
 * RequestTrace.CurrentRequest. If the call throws, cancellation is rethrown. Any other error is
 * logged, enriched with request details and the error body, checked for a session-ending 401, and
 * mapped through ApiException to the returned error model. The shared request trace is cleared on
 * both error paths but kept after a successful code 0 response.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.change_schedule.model.OngoingShiftModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.text.Charsets
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException

/**
 * Runs the request and hands back a BaseModel. Any Throwable from the call other than cancellation
 * is reported and turned into an error model instead of being rethrown.
 */
internal suspend fun ChangeScheduleNetSource.getOngoingShiftApiErrorHandler(shopId: String): BaseModel<OngoingShiftModel> {
    return try {
        // The response passes through apply, so the caller gets the same model object whether or
        // not it was reported.
        changeScheduleApi.getOngoingShift(shopId)
            .apply {
                RequestTrace.CurrentRequest.let { currentRequest ->
                    val requestUrl = currentRequest.url()
                    val requestMethod = currentRequest.method()
                    val requestBody = currentRequest.body()
                    // Any code other than 0 is reported as a phase 2 business error, together with
                    // the model's reason and data.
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

                        // Clearing happens here only after the report has read the trace's xid and
                        // request fields.
                        currentRequest.clear()
                    }
                }
            }
    } catch (e: Throwable) {
        // Must run before any handling so coroutine cancellation is not reported or converted into
        // an error model.
        if (e is CancellationException) throw e
        e.printStackTrace()

        // 提取请求详细信息
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        
        // Only an HttpException carries a raw OkHttp request. Other errors, such as I/O failures,
        // skip this block and fall through to the RequestTrace fallback below.
        if (e is HttpException) {
            // 直接从异常捕获详细请求信息
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val content = buffer.readString(Charsets.UTF_8)
                    // Truncation counts characters, not bytes. Example: a 9000-character body
                    // yields characters 0 to 8191 followed by "...(truncated)".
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

        // A 401 whose request token differs from the current one, or is missing, is only reported,
        // so a late reply to a request made with an older token cannot log out the current
        // session.
        if (e is HttpException && e.code() == 401) {
            val requestTokenString = e.response()?.raw()?.request?.header("Authorization")
            // Example: the header "Bearer abc12345" gives "abc12345", which appears in the report
            // masked as "***2345".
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
        
        // The server's x-tid response header is preferred as the report's xid; without it the
        // value comes from RequestTrace.current.
        val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        val httpMsg = try {
            val body = (e as? HttpException)?.response()?.errorBody()
            body?.source()?.use { source ->
                val buffer = okio.Buffer()
                val contentLength = body.contentLength()
                // A single read takes at most 8192 bytes, or fewer when the declared content
                // length is smaller; a length of -1 means unknown and uses 8192.
                source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                buffer.readUtf8()
            }
        } catch (e: Exception) {
            null
        }
        
        // ApiException.from classifies the throwable, and its type name goes into the report next
        // to the mapped code and msg.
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

        // Cleared after the phase 1 report so that report can still fall back to the trace's xid.
        RequestTrace.CurrentRequest.clear()
        return errorResponse
    }
}
