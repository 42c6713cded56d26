/*
 * Calls the start-change-schedule endpoint and returns its BaseModel, turning any Throwable from
 * the call into a response built by ApiException. Request URL, method and body come from
 * RequestTrace after a successful call. After a failure, they come from the HttpException's raw
 * request with RequestTrace as the fallback, so each report can name the request. For a 401,
 * SessionManager.onUnauthorized runs only if the request's bearer token matches the current
 * non-empty stored token; otherwise the 401 is only logged. Caught errors produce a phase-1
 * report, returned non-zero codes a phase-2 report, and each report is followed by clearing
 * RequestTrace.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException

// 排班相关接口公共错误处理
suspend fun ChangeScheduleNetSource.startChangeScheduleApiErrorHandler(params: Map<String, Any?>): BaseModel<Any> {
    // Nullable and declared before the try so that the catch block and the phase-2 report share
    // the captured request data.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response = try {
        val result = this.changeScheduleApi.startChangeSchedule(params)
        // Taken after the API call returns so that RequestTrace reflects this request.
        requestUrl = RequestTrace.current.url()
        requestMethod = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()
        result
    } catch (e: Throwable) { // 错误详细日志
        e.printStackTrace()
        if (e is HttpException) {
            val request = e.response()?.raw()?.request // 非2xx状态
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // Serialises the sent body into a buffer; any exception while writing leaves
            // requestBody null instead of breaking the error path.
            requestBody = request?.body?.let { body ->
                try {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val body = buffer.readString(Charsets.UTF_8)
                    // Truncation counts characters: a 9,000-character body keeps 8,192 characters
                    // and gets the "...(truncated)" suffix.
                    if (body.length > 8192) body.substring(0, 8192) + "...(truncated)" else body
                } catch (e: Exception) { null }
            }
        }
        // 收集通用日志信息
        if (requestUrl == null) {
            // Used when the exception is not an HttpException or its raw request had no URL.
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) { // 非2xx状态
            // Only a 401 whose bearer token equals the stored one ends the session; one sent with
            // an older token is reported instead.
            if (e.code() == 401) {
                // 通过Token判断
                val requestToken =
                    e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                // With an empty stored token the else branch runs, so the 401 is only reported and
                // onUnauthorized is skipped.
                val nowToken = SessionCache.userToken
                // 当前请求中的口令等于现在存储的口令，且现在存储的口令不为空
                if (requestToken == nowToken && nowToken.isNotEmpty()) SessionManager.onUnauthorized()
                else ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.takeLast(4),
                        "currentToken" to nowToken.takeLast(4),
                        "requestUrl" to requestUrl.orEmpty(),
                        "requestMethod" to requestMethod.orEmpty(),
                        "requestBody" to requestBody.orEmpty(),
                        "stackTrack" to ErrorReporter.stackTrace(),
                    ),
                )
            }
            // Trace id from the response header, preferred over RequestTrace's xid in the report
            // below.
            xid = e.response()?.headers()?.get("x-tid")
            // 读取错误响应体，最多 8192 字节
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use {
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // The byte count is min(8192, content length) when the length is known, so 300
                    // reads up to 300 and 50,000 reads up to 8192; an unknown length of -1 reads
                    // up to 8192.
                    it.read(
                        buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L
                    )
                    buffer.readUtf8()
                }
            } catch (e: Exception) { null }
        } // 总错误日志和返回值
        // The model returned to the caller comes from ApiException's classification of the
        // throwable, and its type name goes into the report.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to when (e) {
                    is HttpException -> e.code();
                    else -> ""
                },
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),

                "xid" to (xid ?: RequestTrace.current.xid()),

                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),

                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        // Cleared after the report has read the xid from it.
        RequestTrace.current.clear()
        return response
    }
    // A code of 0 counts as success and returns without any report or trace clearing.
    if (response.code != 0) {
        // 本次功能未成功，本次请求信息
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,

                "xid" to RequestTrace.current.xid(),

                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),

                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        RequestTrace.current.clear()
    }
    return response
}
