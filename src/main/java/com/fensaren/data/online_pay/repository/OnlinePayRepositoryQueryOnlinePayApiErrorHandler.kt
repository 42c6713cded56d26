/*
 * Runs one queryOnlinePay call and converts every outcome except a cancellation into a BaseModel,
 * so callers never see any other exception. When the server answers with a non-zero code, the
 * response is returned unchanged and reported as phase 2 with details from RequestTrace. When the
 * call throws, ApiException builds the returned response and the failure is reported as phase 1.
 * Request details come from the failed HTTP response when possible, otherwise from RequestTrace.
 * A 401 expires the session only when the rejected request used the current token.
 */
package com.fensaren.data.online_pay.repository

import com.fensaren.data.online_pay.model.QueryOnlinePayModel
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
 * 调用 queryOnlinePay，并统一处理、上报接口错误。
 */
internal class OnlinePayRepositoryQueryOnlinePayApiErrorHandler(
    private val repository: OnlinePayRepository,
    private val params: Map<String, Any?>,
) {
    suspend operator fun invoke(): BaseModel<QueryOnlinePayModel> {
        return try {
            val result = repository.onlinePayApi.queryOnlinePay(params)
            // 成功时使用 RequestTrace 中携带的地址信息
            val traceUrl = RequestTrace.current.url()
            val traceMethod = RequestTrace.current.method()
            val traceBody = RequestTrace.current.body()
            // A non-zero code is a business error inside a normal response. It is reported, and
            // the caller still receives the server's model as is.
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
                // The trace is cleared only when an error was logged. A code-0 response leaves the
                // trace as it was.
                RequestTrace.current.clear()
            }
            result
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()
            val httpException = e as? HttpException
            // 直接从异常的 Request 对象提取请求信息
            val rawRequest = httpException?.response()?.raw()?.request
            var traceUrl = rawRequest?.url?.toString()
            var traceMethod = rawRequest?.method
            // The UTF-8 text of the body is capped at 8192 characters plus "...(truncated)". For
            // example, a 9000-character body loses its last 808 characters. A body that cannot be
            // written gives null.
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
                    // Without the "Bearer " prefix the header value matches TokenCache's bare
                    // token. A missing header gives null, which never equals a non-empty current
                    // token.
                    val reqToken = rawRequest?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenCache.currentToken()
                    // An empty current token never expires the session. A stale or missing request
                    // token only produces a log entry.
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
                // When this header is absent, the phase 1 report uses RequestTrace's xid instead.
                xTid = e.response()?.headers()?.get("x-tid")
                httpMsg = try {
                    // A single read of at most 8192 bytes: the content length caps it when it is
                    // zero or positive, and 8192 is used when it is negative. A 0-byte length
                    // therefore gives an empty message. Errors yield null.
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
            // Cleared after every failure report, whatever the Throwable type.
            RequestTrace.current.clear()
            result
        }
    }
}
