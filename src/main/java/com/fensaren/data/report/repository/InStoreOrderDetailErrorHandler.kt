/*
 * Sends a time range and a list of shop ids to the in-store order detail endpoint and returns a
 * BaseModel on both the success and the failure path. A call that returns a nonzero business code
 * is logged as phase 2, using request details copied from the shared RequestTrace. A call that
 * throws goes to the private failure handler. That handler recovers the request details, reacts to
 * a 401, logs phase 1 and turns the throwable into a response. Each path that logs clears the
 * trace afterwards.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.InStoreOrderDetailModel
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
 * 线下门店订单明细接口的请求与错误处理。
 *
 * 业务码非 0 时记录 phase 2 日志；请求异常时交给 [handleInStoreOrderDetailFailure]，
 * 处理 401 并记录 phase 1 日志。
 */
internal suspend fun ReportRepository.inStoreOrderDetailErrorHandler(
    startTime: Long,
    endTime: Long,
    shopIds: List<Long>,
): BaseModel<InStoreOrderDetailModel> {
    // These are declared outside the try so the catch can forward whatever was captured before the
    // failure; if the API call itself throws, all three are still null.
    var reqUrl: String? = null
    var reqMethod: String? = null
    var reqBody: String? = null
    // 只有请求和请求信息的读取在 try 内，日志记录的异常不会进入失败处理
    val (response, traceInfo) = try {
        // This map is the request body, and its keys are the field names the endpoint receives.
        val body = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_id_list" to shopIds,
        )
        val result = ReportNetSource.getReportApi(null).getInStoreOrderDetail(body)
        // The trace is read only after the call has returned, and its values are copied into
        // locals before anything clears it.
        val trace = RequestTrace.current
        reqUrl = trace.url()
        reqMethod = trace.method()
        reqBody = trace.body()
        result to trace
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        // reqBody is not forwarded, so the handler gets the body from the raw HTTP request or from
        // the trace.
        return handleInStoreOrderDetailFailure(e, reqUrl, reqMethod)
    }
    // Only code 0 counts as success, but a response with any other code is still returned
    // unchanged after it has been logged.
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
        // The shared trace is cleared only when something was logged; a response with code 0
        // leaves it untouched.
        traceInfo.clear()
    }
    return response
}

private suspend fun ReportRepository.handleInStoreOrderDetailFailure(
    e: Throwable,
    requestUrl: String?,
    requestMethod: String?,
): BaseModel<InStoreOrderDetailModel> {
    e.printStackTrace()

    val httpException = e as? HttpException
    var reqUrl: String? = requestUrl
    var reqMethod: String? = requestMethod
    var reqBody: String? = null
    // For an HttpException, the raw OkHttp request replaces the forwarded url and method; if that
    // request is absent, reqUrl becomes null and the trace fallback below fills it.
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
                // For example, a 10000-character body keeps its first 8192 characters plus the
                // marker, and a body that fails to write yields null instead of breaking the
                // handler.
                if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
            } catch (ex: Exception) {
                null
            }
        }
    }
    if (reqUrl == null) {
        val traceInfo = RequestTrace.current
        reqUrl = traceInfo.url()
        reqMethod = traceInfo.method()
        reqBody = traceInfo.body()
    }

    // A session refresh happens only when the rejected request carried the token that is still
    // cached and that token is non-empty; any other 401 is logged as ignored.
    if (httpException != null && httpException.code() == 401) {
        val reqToken = httpException.response()?.raw()?.request
            ?.header("Authorization")
            ?.removePrefix("Bearer ")
        val currentToken = TokenCache.currentToken()
        if (reqToken != null && reqToken == currentToken && currentToken.isNotEmpty()) {
            SessionManager.onUnauthorized()
        } else {
            // Tokens are masked to their last four characters, so "abcd1234" becomes "***1234"; a
            // token of four characters or fewer becomes "***", and a missing request token stays
            // null.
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

    // The x-tid response header takes priority over the trace's xid in the phase 1 log.
    val xidFromHeader = httpException?.response()?.headers()?.get("x-tid")
    // 最多读取 8192 字节的错误响应体
    val httpErrMsg = httpException?.let { httpError ->
        try {
            httpError.response()?.errorBody()?.source()?.use { source ->
                val buffer = Buffer()
                val contentLength = httpError.response()?.errorBody()?.contentLength() ?: 0L
                // For example, a contentLength of 20000 asks for 8192 bytes, 300 asks for 300, and
                // an unknown length of -1 falls back to 8192; a single read may return fewer bytes
                // than requested.
                source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                buffer.readUtf8()
            }
        } catch (ex: Exception) {
            null
        }
    }
    // The throwable is converted rather than rethrown, so the caller receives a BaseModel on
    // failure as well.
    val exception = ApiException.from(e)
    val response = exception.toResponse()

    // "e.code" holds the HTTP status for an HttpException and an empty string otherwise, and
    // "cause" is the literal "null" when there is no cause.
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
    RequestTrace.current.clear()
    return response
}
