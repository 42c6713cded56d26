/*
 * Fetches the call record list via the repository's api, returning the server's BaseModel on
 * success and a response converted from ApiException when anything is thrown. Failures are logged
 * with the request's URL, method and body, taken first from the HttpException's raw request and
 * otherwise from RequestTrace. They go out as a reported "apiError" event, phase 1, followed by
 * RequestTrace.clear(). For a 401, SessionManager's handleUnauthorized runs only if the request's
 * bearer token matches the nonempty token in TokenCache, and other 401s are logged as ignored. A
 * nonzero code in a successful response produces a phase 2 report.
 */
package com.fensaren.data.manage.repository

import com.fensaren.data.manage.model.CallServiceListModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException

/**
 * 内部辅助函数：通话记录列表请求实现
 *
 * 功能：
 * - 发送通话记录列表HTTP请求
 * - 解析响应结果，错误时打印日志
 * - 请求失败时上报错误信息
 *
 * 特殊处理：
 * - 401错误：通过用户Token比对，过滤旧Token 401，仅处理当前有效Token的
 */
internal suspend fun fetchRecordList3(
    repository: CallServiceRepository,
    params: MutableMap<String, Any>
): BaseModel<CallServiceListModel> {
    // Set only by the try block; every path through catch ends in return, so the later checks
    // always see an assigned value.
    val result: BaseModel<CallServiceListModel>
    val requestInfo = RequestTrace
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    try {
        result = repository.api.getCallServiceRecordList(params)
        // These RequestTrace values are read after a successful call and are used only if the
        // server returns a nonzero code.
        requestUrl = requestInfo.url()
        requestMethod = requestInfo.method()
        requestBody = requestInfo.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        if (e is HttpException) {
            // Details from the failed call's own raw request override RequestTrace, which may
            // describe a different request.
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // 尝试获取请求体
            requestBody = request?.body?.let { body ->
                try {
                    // The body is written into a buffer and decoded as UTF-8; a 9000-character
                    // body keeps 8192 characters plus "...(truncated)", and a write error gives
                    // null.
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val bodyString = buffer.readString(Charsets.UTF_8)
                    // 限制请求体长度
                    if (bodyString.length > 8192) {
                        bodyString.substring(0, 8192) + "...(truncated)"
                    } else {
                        bodyString
                    }
                } catch (e: Exception) {
                    null
                }
            }
        }
        // A null URL means the error was not an HttpException or lacked a request, so RequestTrace
        // supplies all three values.
        if (requestUrl == null) {
            // 上报最后一次的请求
            requestUrl = requestInfo.url()
            requestMethod = requestInfo.method()
            requestBody = requestInfo.body()
        }
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // Token check for 401: "Bearer abc123" yields "abc123", which must equal the cached
            // token and be nonempty; otherwise the event masks both tokens to their last four
            // characters.
            if (e.code() == 401) {
                // 过滤调用旧请求的401
                val request = e.response()?.raw()?.request
                // 用户这个401请求发起时用的Token
                val requestToken = request?.header("Authorization")
                    ?.removePrefix("Bearer ")
                // 用户当前的Token
                val currentToken = TokenCache.currentToken()
                //如果请求发起时与当前一致
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    //过滤
                    ErrorReporter.logEvent(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                            "currentToken" to "***" + currentToken.takeLast(4),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            // The response's x-tid header is used as xid, falling back to RequestTrace.xid() in
            // the report.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // A content length of 3000 asks to read 3000 bytes, one over 8192 or unknown
                    // (-1) asks for 8192; read errors give a null httpMsg.
                    source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (e: Exception) {
                null
            }
        }
        // ApiException.from classifies the throwable, and its toResponse becomes the returned
        // value.
        val ae = ApiException.from(e)
        val resp = ae.toResponse()
        val printLogMapError = mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to resp.code,
            "msg" to resp.msg,
            "httpMsg" to httpMsg,
            "type" to ae.type.name,
            "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
            "xid" to (xid ?: RequestTrace.xid()),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        )
        ErrorReporter.logEvent(
            "apiError",
            printLogMapError,
            upload = true
        )
        RequestTrace.clear()
        return resp
    }
    // A response that arrived with a nonzero code is reported as phase 2, using the values read
    // after the call.
    if (result.code != 0) {
        //如果服务端返回的code非0，也上报下
        val printLogMap = mapOf(
            "phase" to 2,
            "code" to result.code,
            "msg" to result.msg,
            "reason" to result.reason,
            "data" to result.data,
            "xid" to requestInfo.xid(),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        )
        ErrorReporter.logEvent(
            "apiError",
            printLogMap,
            upload = true
        )
        requestInfo.clear()
    }
    return result
}
