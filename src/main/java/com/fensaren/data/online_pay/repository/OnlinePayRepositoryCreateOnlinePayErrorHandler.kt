/*
 * Calls the online-pay creation endpoint and never lets a failure escape. A thrown error becomes a
 * BaseModel through ApiException, and a returned model whose code is not 0 is passed back as it
 * is. Both failure paths report an apiError event with the request URL, method and body, then
 * clear RequestTrace.current. A 401 clears the session only when the rejected request carried the
 * token that is cached now.
 */
package com.fensaren.data.online_pay.repository

import com.fensaren.data.online_pay.model.CreateOnlinePayModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun OnlinePayRepository.createOnlinePayWithErrorHandler(
    params: Map<String, Any>
): BaseModel<CreateOnlinePayModel> {
    // Declared outside the try so that both the catch branch and the business-error check after it
    // log the same request details.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val data: BaseModel<CreateOnlinePayModel>
    try {
        data = onlinePayApi.createOnlinePay(params)
        RequestTrace.current.let {
            requestUrl = it.url()
            requestMethod = it.method()
            requestBody = it.body()
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var tid: String? = null
        var httpRespMsg: String? = null
        if (e is HttpException) {
            // This raw OkHttp request is the one that was actually sent, so the log prefers it
            // over the shared trace.
            val req = e.response()?.raw()?.request
            requestUrl = req?.url?.toString()
            requestMethod = req?.method
            requestBody = try {
                req?.body?.let { body ->
                    val buffer = Buffer()
                    // The body is copied into a separate buffer, so the request itself is not
                    // consumed. Any failure while writing it leaves requestBody null.
                    body.writeTo(buffer)
                    buffer.readString(Charsets.UTF_8).let {
                        // Limits the logged body to 8 * 1024 characters. For example, a
                        // 10,000-character body becomes its first 8,192 characters plus the
                        // truncated marker.
                        if (it.length > 8 * 1024) "${it.substring(0, 8 * 1024)}...(truncated)"
                        else it
                    }
                }
            } catch (ignored: Exception) {
                null
            }
        }
        // Fall back to the traced request when the exception carries none
        if (requestUrl == null) RequestTrace.current.let {
            requestUrl = it.url()
            requestMethod = it.method()
            requestBody = it.body()
        }
        if (e is HttpException) {
            if (e.code() == 401) {
                val requestToken = e.response()?.raw()?.request
                    ?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // A mismatch means the 401 answers a request sent under an earlier token, so the
                // current session is kept. An empty cached token never counts as a match.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // Only the tail of each token is logged
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.takeLast(6),
                            "currentToken" to currentToken.takeLast(6),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            val resp = e.response()
            tid = resp?.headers()?.get("x-tid")
            httpRespMsg = try {
                resp?.errorBody()?.let { body ->
                    body.source().use { source ->
                        val buffer = Buffer()
                        // Reads at most 8 KiB of the error body. A contentLength of -1 (unknown)
                        // still caps the read at 8,192 bytes, and a 300-byte body asks for only
                        // 300.
                        source.read(
                            buffer, body.contentLength().let { len ->
                                if (len >= 0) minOf(8 * 1024L, len)
                                else 8 * 1024L
                            }
                        )
                        buffer.readUtf8()
                    }
                }
            } catch (ignored: Exception) {
                null
            }
        }
        // The error is turned into a response object instead of being rethrown, so callers always
        // receive a BaseModel.
        val ex = ApiException.from(e)
        val resp = ex.toResponse()
        ErrorReporter.report("apiError", mapOf("phase" to 1, "exception" to e.javaClass.simpleName, "e.code" to (if (e is HttpException) e.code() else ""), "code" to resp.code, "msg" to resp.msg, "httpMsg" to httpRespMsg, "type" to ex.type.name, "cause" to (e.cause?.javaClass?.simpleName ?: "null"), "xid" to (tid ?: RequestTrace.current.xid()), "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrace" to ErrorReporter.stackTrace()), upload = true)
        RequestTrace.current.clear()
        return resp
    }
    RequestTrace.current.let {
        // A code other than 0 is a business failure. The trace is cleared only in this branch, so
        // on code 0 it is left as the call set it.
        if (data.code != 0) {
            ErrorReporter.report("apiError", mapOf("phase" to 2, "code" to data.code, "msg" to data.msg, "reason" to data.reason, "data" to data.data, "xid" to it.xid(), "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrace" to ErrorReporter.stackTrace()), upload = true)
            it.clear()
        }
    }
    return data
}
