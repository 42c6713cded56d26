/*
 * Fetches the income report with a caller-supplied parameter map and returns a BaseModel whether
 * the request succeeds or throws. When the response arrives with a nonzero business code, it is
 * logged as phase 2 together with request details taken from the shared RequestTrace right after
 * the call. When the call throws, the failure handler rebuilds the url, method and body from the
 * HTTP error or the trace, refreshes the session on a 401 that matches the cached token, logs
 * phase 1 and converts the throwable into a response. The trace is cleared after each such log.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.PaymentReportModel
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
 * 进账报表接口的请求与错误处理。
 *
 * 业务码非 0 时记录 phase 2 日志；请求异常时交给 [handleIncomeReportFailure]，
 * 处理 401 并记录 phase 1 日志。
 */
internal suspend fun ReportRepository.incomeReportErrorHandler(params: Map<String, Any?>): BaseModel<PaymentReportModel> {
    // These live outside the try so that the catch can pass on the url and method if they were
    // already read; when getIncomeReport itself throws, they are all null.
    var reqUrl: String? = null
    var reqMethod: String? = null
    var reqBody: String? = null
    // 只有请求和请求信息的读取在 try 内，日志记录的异常不会进入失败处理
    val (response, traceInfo) = try {
        // params is passed to the endpoint as given, with no validation here.
        val result = ReportNetSource.getReportApi(null).getIncomeReport(params)
        val trace = RequestTrace.current
        reqUrl = trace.url()
        reqMethod = trace.method()
        reqBody = trace.body()
        result to trace
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        // Only the url and method go to the handler, which looks up the body itself.
        return handleIncomeReportFailure(e, reqUrl, reqMethod)
    }
    // A nonzero code is logged, but the response is still returned as is, so callers must check
    // code themselves.
    if (response.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to traceInfo.xid(),
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // The trace is cleared only after a phase 2 log; successful responses leave it as it was.
        traceInfo.clear()
    }
    return response
}

private suspend fun ReportRepository.handleIncomeReportFailure(
    e: Throwable,
    requestUrl: String?,
    requestMethod: String?,
): BaseModel<PaymentReportModel> {
    e.printStackTrace()

    val httpException = e as? HttpException
    var reqUrl: String? = requestUrl
    var reqMethod: String? = requestMethod
    var reqBody: String? = null
    // The raw request of an HttpException overrides both forwarded values, even with null when the
    // raw request is missing, which sends control to the trace fallback.
    if (httpException != null) {
        val req = httpException.response()?.raw()?.request
        reqUrl = req?.url?.toString()
        reqMethod = req?.method
        // 请求体超过 8192 个字符时截断
        reqBody = req?.body?.let { requestBody ->
            try {
                val buffer = Buffer()
                requestBody.writeTo(buffer)
                val text = buffer.readString(Charsets.UTF_8)
                // For example, a body of 9000 characters is cut to 8192 characters followed by
                // "...(truncated)", and a write error leaves the body null.
                if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
            } catch (ex: Exception) {
                null
            }
        }
    }
    // A throwable that is not an HttpException, or one with no raw request, takes url, method and
    // body from the trace instead.
    if (reqUrl == null) {
        val traceInfo = RequestTrace.current
        reqUrl = traceInfo.url()
        reqMethod = traceInfo.method()
        reqBody = traceInfo.body()
    }

    // A 401 refreshes the session only if the token stripped of its "Bearer " prefix equals the
    // non-empty cached token; a mismatched or missing token is only logged.
    if (httpException != null && httpException.code() == 401) {
        val reqToken = httpException.response()?.raw()?.request
            ?.header("Authorization")
            ?.removePrefix("Bearer ")
        val currentToken = TokenCache.currentToken()
        if (reqToken != null && reqToken == currentToken && currentToken.isNotEmpty()) {
            SessionManager.onUnauthorized()
        } else {
            // Both tokens are logged with only their last four characters visible, so "token9876"
            // appears as "***9876".
            ErrorReporter.report(
                "Exception",
                mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to reqToken?.let { if (it.length > 4) "***" + it.takeLast(4) else "***" },
                    "currentToken" to currentToken.let { if (it.length > 4) "***" + it.takeLast(4) else "***" },
                    "requestUrl" to (reqUrl ?: ""),
                    "requestMethod" to (reqMethod ?: ""),
                    "requestBody" to (reqBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace()
                )
            )
        }
    }

    val xidFromHeader = httpException?.response()?.headers()?.get("x-tid")
    // 最多读取 8192 字节的错误响应体
    val httpErrMsg = httpException?.let { httpError ->
        try {
            httpError.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = httpError.response()?.errorBody()?.contentLength() ?: 0L
                // The read is capped at 8192 bytes, uses the content length when it is known and
                // smaller, and takes 8192 when the length is -1.
                source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                buffer.readUtf8()
            }
        } catch (ex: Exception) {
            null
        }
    }
    // ApiException.from maps the throwable to a type and a response, and that response is what the
    // caller gets back.
    val exception = ApiException.from(e)
    val response = exception.toResponse()

    // "xid" uses the x-tid header when present and otherwise the trace's xid; "httpMsg" is null
    // when there is no error body or reading it fails.
    ErrorReporter.report(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (httpException?.code() ?: ""),
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to httpErrMsg,
            "type" to exception.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xidFromHeader ?: RequestTrace.current.xid()),
            "requestUrl" to (reqUrl ?: ""),
            "requestMethod" to (reqMethod ?: ""),
            "requestBody" to (reqBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ),
        upload = true
    )
    // The shared trace is cleared once the phase 1 log has used its values.
    RequestTrace.current.clear()
    return response
}
