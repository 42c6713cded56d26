/*
 * Performs the dish detail report request and maps every outcome to a BaseModel of
 * DishDetailReportModel. A reply with a non-zero code is logged as phase 2 and passed through.
 * Non-cancellation exceptions are routed to handleFailure, which collects the URL, method and
 * body, checks a 401 against SessionCache, logs phase 1 and returns ApiException's converted
 * model. Each report is followed by clearing RequestTrace.current.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.report.model.DishDetailReportModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 菜品明细报表请求的统一异常处理：业务 code != 0 或请求异常时上报 apiError，
 * 异常时返回由 [ApiException] 转换出的 BaseModel。
 */
internal suspend fun dishDetailReportApiErrorHandler(params: Map<String, String>): BaseModel<DishDetailReportModel> {
    // Filled from RequestTrace only after the call succeeds, so a throw leaves them null for
    // handleFailure.
    var url: String? = null
    var method: String? = null
    var body: String? = null
    val resp = try {
        val result = ReportNetSource.getReportApi(null).getDishDetailReport(params)
        url = RequestTrace.current.url()
        method = RequestTrace.current.method()
        body = RequestTrace.current.body()
        result
    } catch (e: Throwable) {
        // Letting CancellationException through keeps structured cancellation working rather than
        // turning it into an error model.
        if (e is CancellationException) throw e
        return handleFailure(e, url, method)
    }
    // Business failures are logged with the trace's xid and request data, then returned as they
    // came.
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
 * Produces the error model for a thrown exception. It prints the stack trace, resolves request
 * details, handles an authorization failure, logs the event and returns the converted model.
 */
private fun handleFailure(e: Throwable, requestUrl: String?, requestMethod: String?): BaseModel<DishDetailReportModel> {
    e.printStackTrace()
    var url: String? = requestUrl
    var method: String? = requestMethod
    var body: String? = null
    // HttpException request data overrides the arguments. A body longer than 8192 characters is
    // truncated with a suffix, and a body that cannot be written gives null.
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
    // A missing URL means url, method and body all come from RequestTrace instead.
    if (url == null) {
        url = RequestTrace.current.url()
        method = RequestTrace.current.method()
        body = RequestTrace.current.body()
    }
    if (e is HttpException && e.code() == 401) {
        // The Bearer prefix is stripped so the header can be compared with SessionCache.userToken.
        // Only a match with a non-empty token calls onUnauthorized, and a mismatch is only
        // reported.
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
    val xid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
    val httpMsg = (e as? HttpException)?.let { ex ->
        try {
            ex.response()?.errorBody()?.source()?.use { src ->
                val buf = Buffer()
                val contentLen = ex.response()?.errorBody()?.contentLength() ?: 0L
                // The read is capped at 8 KiB. A known length of 3000 reads 3000 bytes, and -1
                // (unknown) allows 8192.
                val toRead = if (contentLen >= 0) minOf(8 * 1024L, contentLen) else 8 * 1024L
                src.read(buf, toRead)
                buf.readUtf8()
            }
        } catch (readError: Exception) {
            null
        }
    }
    // The model built here supplies both the logged code and msg and the return value.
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
    // Clearing happens after the last report has used the trace.
    RequestTrace.current.clear()
    return toModel
}

/** 日志中只保留令牌末尾 4 位。 */
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.isEmpty()) "" else "***" + it.takeLast(4) }
