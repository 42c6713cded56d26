/*
 * Sends the call record list request through the repository's api and always hands back a
 * BaseModel: anything thrown is turned into a response built from ApiException instead of being
 * rethrown. On failure it collects the URL, method and body of the request. It prefers the ones
 * carried by a Retrofit HttpException and falls back to the values held by RequestTrace. It then
 * reports them with Logging as "apiError" phase 1 and clears RequestTrace. A 401 calls
 * handleUnauthorized only when the token the request carried equals the current nonempty
 * TokenCache token, and a successful call whose code is nonzero is reported as phase 2.
 */
package com.fensaren.data.manage.repository

import com.fensaren.data.manage.model.CallServiceListModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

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
internal suspend fun fetchRecordList2(
    repository: CallServiceRepository,
    params: MutableMap<String, Any>
): BaseModel<CallServiceListModel> {
    // Assigned only inside try; the catch block always returns, so result is definitely set
    // wherever the code after it reads it.
    val result: BaseModel<CallServiceListModel>
    val requestInfo = RequestTrace
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    try {
        result = repository.api.getCallServiceRecordList(params)
        // Read only after the call returned, so these are the values RequestTrace holds for the
        // completed request and are used only by the phase 2 report.
        requestUrl = requestInfo.url()
        requestMethod = requestInfo.method()
        requestBody = requestInfo.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        // 获取上次本次请求信息
        if (e is HttpException) {
            // The raw request attached to the error response describes exactly the call that
            // failed, rather than whatever RequestTrace last held.
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // 尝试获取请求体
            requestBody = request?.body?.let { body ->
                try {
                    // Copies the body into a buffer; for example, a 10000-character body becomes
                    // its first 8192 characters plus "...(truncated)", and any error while writing
                    // it leaves requestBody null.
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
        // Reached for errors that are not HttpException, such as network failures, or when the
        // response carried no request URL.
        if (requestUrl == null) {
            // 上报最后一次的请求
            requestUrl = requestInfo.url()
            requestMethod = requestInfo.method()
            requestBody = requestInfo.body()
        }
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // The bearer prefix is removed from the Authorization header and the rest is compared
            // with TokenCache; a missing header, an empty current token or a token changed since
            // sending goes to the ignore branch, which logs only the last four characters, e.g.
            // "***c123".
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
            // The x-tid header of the error response is preferred over RequestTrace's xid in the
            // report.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // Requests at most 8192 bytes: a declared length of 500 asks for 500, while an
                    // unknown length of -1 asks for 8192; read may return fewer bytes than asked.
                    source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (e: Exception) {
                null
            }
        }
        // The response built here is the function's result for every failure, so callers see a
        // code and msg rather than an exception.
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
    // Covers a response that arrived but carries a nonzero code; RequestTrace is cleared only in
    // this branch and in the catch block.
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
