/*
 * Wraps one printPrePaid call so the caller always gets a BaseModel back instead of an exception.
 * A normal response whose code is not 0 is reported as phase 2, using request details read from
 * RequestTrace. Any Throwable is turned into a response through ApiException and reported as phase
 * 1. For HTTP failures, the URL, method and body come from the failed response's raw request, with
 * RequestTrace as the fallback. RequestTrace is read before it is cleared after each report.
 */
package com.fensaren.data.online_pay.repository

import com.fensaren.data.online_pay.model.PreCheckoutModel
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
 * 调用 printPrePaid，并统一处理、上报接口错误。
 */
internal class OnlinePayRepositoryPrintPrePaidApiErrorHandler(
    private val repository: OnlinePayRepository,
    private val params: Map<String, Any?>,
) {
    /**
     * Every Throwable is caught, so the result is either the server's model or the converted error
     * response.
     */
    suspend operator fun invoke(): BaseModel<PreCheckoutModel> {
        return try {
            val result = repository.onlinePayApi.printPrePaid(params)
            // 成功时使用 RequestTrace 中携带的地址信息
            val traceUrl = RequestTrace.current.url()
            val traceMethod = RequestTrace.current.method()
            val traceBody = RequestTrace.current.body()
            // Code 0 means success. Any other code is an error delivered in a normal body: it is
            // logged, but the result is still returned unchanged.
            if (result.code != 0){
                ErrorReporter.report("apiError", mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to RequestTrace.current.xid(),
                    "requestUrl" to (traceUrl ?: ""),
                    "requestMethod" to (traceMethod ?: ""),
                    "requestBody" to (traceBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ), upload = true)
                // The trace is cleared only after this error report. On code 0 it is left
                // untouched.
                RequestTrace.current.clear()
            }
            result
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            e.printStackTrace()
            val httpException = e as? HttpException
            // 直接从异常的 Request 对象提取请求信息
            val rawRequest = httpException?.response()?.raw()?.request
            // This is null for failures that are not HttpException, or when no raw request is
            // present. In that case the RequestTrace fallback below supplies the values.
            var traceUrl = rawRequest?.url?.toString()
            var traceMethod = rawRequest?.method
            // The body is written into a buffer and read as UTF-8. Text longer than 8192
            // characters is cut, so 10000 characters become the first 8192 plus "...(truncated)".
            // Any failure while writing gives null.
            var traceBody = rawRequest?.body?.let { body ->
                try {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val str = buffer.readString(Charsets.UTF_8)
                    if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                } catch (_: Exception) { null }
            }
            // 兜底：无 Request 对象时使用 RequestTrace
            if (traceUrl == null) {
                traceUrl = RequestTrace.current.url()
                traceMethod = RequestTrace.current.method()
                traceBody = RequestTrace.current.body()
            }
            var xTid: String? = null
            var httpMsg: String? = null
            if (e is HttpException) {
                // 401 拦截，并检查请求中token与当前token是否一致
                if (e.code() == 401){
                    // The leading "Bearer " is removed so the value compares with the bare token
                    // from TokenCache. It is null without a raw request or an Authorization
                    // header.
                    val reqToken = rawRequest?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenCache.currentToken()
                    // The session is expired only when the rejected request carried the token that
                    // is still current and that token is not empty. A 401 for a request sent with
                    // an older token, or with none, is only logged.
                    if (reqToken == currentToken && currentToken.isNotEmpty()) {
                        SessionManager.onUnauthorized()
                    } else {
                        ErrorReporter.report("Exception", mapOf(
                            "msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                            // token 只记录前几位，避免泄露
                            "requestToken" to reqToken?.let { it.take(4) + "***" },
                            "currentToken" to currentToken.take(4) + "***",
                            "requestUrl" to (traceUrl ?: ""),
                            "requestMethod" to (traceMethod ?: ""),
                            "requestBody" to (traceBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        ))
                    }
                }
                xTid = e.response()?.headers()?.get("x-tid")
                httpMsg = try {
                    // Reads the error body once, up to min(8192, content length) bytes, or 8192
                    // when the length is negative (unknown). For example, a 300-byte body requests
                    // 300 bytes, and a length of 0 requests nothing. use closes the source, and
                    // any failure leaves httpMsg null.
                    e.response()?.errorBody()?.source()?.use { source ->
                        val buf = Buffer()
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        source.read(
                            buf, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L
                        )
                        buf.readUtf8()
                    }
                } catch (_: Exception) { null }
            }
            // ApiException fixes the code, message and type the caller receives. The raw HTTP
            // status is logged separately as "e.code", which is empty for non-HTTP failures.
            val ex = ApiException.from(e)
            val result = ex.toResponse()
            ErrorReporter.report("apiError", mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to (httpException?.code() ?: ""),
                "code" to result.code,
                "msg" to result.msg,
                "httpMsg" to httpMsg,
                "type" to ex.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: RequestTrace.current.xid()),
                "requestUrl" to (traceUrl ?: ""),
                "requestMethod" to (traceMethod ?: ""),
                "requestBody" to (traceBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true)
            RequestTrace.current.clear()
            result
        }
    }
}
