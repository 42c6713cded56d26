/*
 * Runs the attendance report list request and turns both business errors and thrown failures into
 * a BaseModel for the caller. The public handler calls the report API. A non-zero code is reported
 * as phase 2 and returned unchanged. Any thrown error other than cancellation goes to
 * handleFailure, which gathers request details, handles a 401 against the cached session token,
 * reports phase 1 and returns the model built by ApiException. RequestTrace.current is cleared
 * after each report, so it has to be read before that point.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.report.model.AttendanceListModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 考勤报表列表请求的统一异常处理：
 *
 * - 业务 code != 0 时上报 apiError（phase 2），并原样返回结果。
 * - 请求抛出异常时上报 apiError（phase 1），并把异常经 [ApiException] 的 toResponse() 转成 BaseModel 返回。
 */
internal suspend fun attendanceReportListApiErrorHandler(params: Map<String, String>): BaseModel<AttendanceListModel> {
    // These stay null if the API call throws, because they are only filled from RequestTrace after
    // the call returns.
    var url: String? = null
    var method: String? = null
    var body: String? = null
    val resp = try {
        val result = ReportNetSource.getReportApi(null).getAttendanceReportList(params)
        url = RequestTrace.current.url()
        method = RequestTrace.current.method()
        body = RequestTrace.current.body()
        result
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine still stops instead of being reported as an
        // API error.
        if (e is CancellationException) throw e
        return handleFailure(e, url, method)
    }
    // A response that arrived but carries a non-zero business code is reported with its request
    // details and still returned unchanged.
    if (resp.code != 0) {
        ErrorReporter.report("apiError", mapOf(
            "phase" to 2,
            "code" to resp.code,
            "msg" to resp.msg,
            "reason" to resp.reason,
            "data" to resp.data,
            "xid" to RequestTrace.current.xid(),
            "requestUrl" to (url ?: ""),
            "requestMethod" to (method ?: ""),
            "requestBody" to (body ?: ""),
            "stackTrace" to ErrorReporter.stackTrace(),
        ), upload = true)
        RequestTrace.current.clear()
    }
    return resp
}

/**
 * Builds the failure result. Request details from an HttpException take priority, with
 * RequestTrace as the fallback. It then reacts to a 401, reads up to 8 KiB of the error body,
 * reports, and returns ApiException's model.
 */
private fun handleFailure(e: Throwable, requestUrl: String?, requestMethod: String?): BaseModel<AttendanceListModel> {

    e.printStackTrace()

    // 1. 提取 URL/method/body（来自异常的 HttpException 优先，否则取当前请求记录）
    var url: String? = requestUrl
    var method: String? = requestMethod
    var body: String? = null
    // For an HttpException the raw request replaces the passed url and method, even with null. Its
    // body is copied into a buffer and cut to 8192 characters plus a marker, or becomes null if
    // writing it fails.
    if (e is HttpException) {
        val req = e.response()?.raw()?.request
        url = req?.url?.toString()
        method = req?.method
        body = req?.body?.let { rb ->
            try {
                val buf = Buffer()
                rb.writeTo(buf)
                val text = buf.readString(java.nio.charset.StandardCharsets.UTF_8)
                if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
            } catch (ex: Exception) {
                null
            }
        }
    }
    // Only when no URL was found are all three values taken from the current request record.
    if (url == null) {
        url = RequestTrace.current.url()
        method = RequestTrace.current.method()
        body = RequestTrace.current.body()
    }

    // 2. 401 鉴权处理
    if (e is HttpException && e.code() == 401) {
        // SessionManager is told only if the failed request carried the token that is still cached
        // and that token is non-empty. A request sent with an older or empty token is only
        // reported, with both tokens masked.
        val usedToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
        val currentToken = SessionCache.userToken
        if (usedToken == currentToken && currentToken.isNotEmpty()) {
            SessionManager.onUnauthorized()
        } else {
            ErrorReporter.report("Exception", mapOf("msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                "requestToken" to maskToken(usedToken),
                "currentToken" to maskToken(currentToken),
                "requestUrl" to (url ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (body ?: ""),
                "stackTrack" to ErrorReporter.stackTrace(),
            ))
        }
    }

    // 3. 上报 apiError
    val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
    val httpMsg = (e as? HttpException)?.let { ex ->
        try {
            ex.response()?.errorBody()?.source()?.use { src ->
                val buf = Buffer()
                val contentLen = ex.response()?.errorBody()?.contentLength() ?: 0L
                // Reads at most 8 KiB. A contentLength of 100 asks for 100 bytes, while -1
                // (unknown length) asks for 8192.
                val toRead = if (contentLen >= 0) minOf(8 * 1024L, contentLen) else 8 * 1024L
                src.read(buf, toRead)
                buf.readUtf8()
            }
        } catch (readError: Exception) {
            null
        }
    }
    // The returned model and the reported code and msg both come from this conversion, so the
    // caller sees the same values that were logged.
    val apiEx = ApiException.from(e)
    val toModel = apiEx.toResponse()
    ErrorReporter.report("apiError", mapOf(
        "phase" to 1,
        "exception" to e.javaClass.simpleName,
        "e.code" to (if (e is HttpException) e.code() else ""),
        "code" to toModel.code,
        "msg" to toModel.msg,
        "httpMsg" to httpMsg,
        "type" to apiEx.type.name,
        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
        "xid" to (xid ?: RequestTrace.current.xid()),
        "requestUrl" to (url ?: ""),
        "requestMethod" to (method ?: ""),
        "requestBody" to (body ?: ""),
        "stackTrace" to ErrorReporter.stackTrace(),
    ), upload = true)
    // The trace is cleared only after the 401 branch and both reports have read from it.
    RequestTrace.current.clear()

    // 4. 返回由异常转换出的 BaseModel
    return toModel
}

/** 日志中只保留令牌末尾 4 位。 */
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.isEmpty()) "" else "***" + it.takeLast(4) }
