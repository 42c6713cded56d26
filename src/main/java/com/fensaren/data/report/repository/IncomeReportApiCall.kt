/*
 * Requests the income report with a caller-supplied parameter map, and returns a BaseModel instead
 * of rethrowing failures, except coroutine cancellation. On success, URL, method and body come
 * from the shared RequestTrace.CurrentRequest. A thrown failure takes these details from the
 * failed HTTP request, or from the trace when none is found. It is converted by ApiException and
 * reported as phase 1, then returned. A returned response whose code is not 0 is reported as phase
 * 2. Either report clears the trace, while a code-0 response leaves it untouched.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.report.model.PaymentReportModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import java.nio.charset.Charset
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun getIncomeReportApiCall(params: Map<String, Any?>): BaseModel<PaymentReportModel> {
    // 请求成功读取到的 url/method 在异常时继续沿用
    var requestUrl: String? = null
    var requestMethod: String? = null
    // Only the try path assigns this, and the catch path always returns, so it is definitely set
    // by the phase 2 report.
    val traceBody: String?
    val response = try {
        // The params map is forwarded unchanged to getIncomeReport.
        val result = ReportNetSource.getReportApi(null).getIncomeReport(params)
        val req = RequestTrace.CurrentRequest
        requestUrl = req.url()
        requestMethod = req.method()
        traceBody = req.body()
        result
    } catch (e: Throwable) {
        // Cancellation must propagate, so it is rethrown before any reporting.
        if (e is CancellationException) throw e
        e.printStackTrace()
        var requestBody: String? = null
        var xTid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // For HTTP failures, the details of the actual failed request override anything read
            // earlier.
            val req = e.response()?.raw()?.request
            requestUrl = req?.url?.toString()
            requestMethod = req?.method
            // The request body is written into a buffer and cut to 8192 characters with a
            // "...(truncated)" marker when longer. Reading errors give null.
            requestBody = try {
                req?.body?.let {
                    val buffer = okio.Buffer()
                    it.writeTo(buffer)
                    val bodyStr = buffer.readString(Charset.forName("UTF-8"))
                    if (bodyStr.length > 8 * 1024) bodyStr.substring(0, 8 * 1024) + "...(truncated)" else bodyStr
                }
            } catch (ex: Exception) {
                null
            }
        }
        // Used for non-HTTP failures, or when the HTTP response carried no URL.
        if (requestUrl == null) {
            val req = RequestTrace.CurrentRequest
            requestUrl = req.url()
            requestMethod = req.method()
            requestBody = req.body()
        }
        if (e is HttpException) {
            if (e.code() == 401) {
                val requestToken = e.response()?.raw()?.request?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // The 401 ends the session only when the token it was sent with equals the current
                // non-empty cached token. For example, a request carrying a token that differs
                // from SessionCache.userToken is only reported as ignored.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            // 只记录令牌末尾，避免泄露完整凭据
                            "requestToken" to requestToken?.takeLast(6),
                            "currentToken" to currentToken.takeLast(6),
                            "requestUrl" to requestUrl.orEmpty(),
                            "requestMethod" to requestMethod.orEmpty(),
                            "requestBody" to requestBody.orEmpty(),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                }
            }
            // When present, this header value is reported as xid instead of the trace xid.
            xTid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val maxLen = 8 * 1024L
                    // A single read is capped at min(8192, content length), or at 8192 when the
                    // length is -1. For example, a 500-byte error body reads up to 500 bytes.
                    source.read(
                        buffer,
                        if ((e.response()?.errorBody()?.contentLength() ?: 0) >= 0)
                            minOf(
                                maxLen,
                                e.response()?.errorBody()?.contentLength() ?: maxLen
                            ) else maxLen
                    )
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }
        // The typed exception decides the code and msg of the response returned to the caller.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: RequestTrace.CurrentRequest.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        // The shared trace is cleared after the phase 1 report.
        RequestTrace.CurrentRequest.clear()
        return response
    }
    // A non-zero code means the call completed but the server reported an error, which is logged
    // as phase 2.
    if (response.code != 0) {
        val req = RequestTrace.CurrentRequest
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to req.xid(),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to traceBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        // The trace is cleared only on this error path, so a successful code-0 call keeps it.
        req.clear()
    }
    return response
}
