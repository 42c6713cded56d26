/*
 * Sends the attendance email through the report API and turns each result or failure, except
 * cancellation, into a BaseModel for the caller. A thrown error goes to handleApiError, which
 * gathers the request's URL, method and body from the HTTP exception or from RequestTrace, checks
 * a 401 against the stored session token, uploads a phase 1 report and returns the response mapped
 * by ApiException. A reply that arrives with a non-zero code is uploaded as a phase 2 report
 * instead, and the trace is cleared.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 发送出勤邮件（带错误处理）
 */
internal suspend fun ReportRepository.sendAttendanceEmailWithErrorHandling(params: Map<String, Any?>): BaseModel<Any> {
    // 请求完成后读取的请求信息；出错时沿用已读取的部分
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val traceInfo = RequestTrace.CurrentRequest
    val result = try {
        val api = ReportNetSource.getReportApi(null)
        val response = api.sendAttendanceEmail(params)
        // These reads happen only after the call returns, so when the call throws, the values
        // passed to handleApiError are still null and it must find the details itself.
        requestUrl = traceInfo.url()
        requestMethod = traceInfo.method()
        requestBody = traceInfo.body()
        response
    } catch (exception: Throwable) {
        // Rethrowing keeps coroutine cancellation propagating instead of turning it into an error
        // response.
        if (exception is CancellationException) throw exception
        return handleApiError(exception, requestUrl, requestMethod)
    }
    // A reply with a non-zero code counts as a failure; it is reported as phase 2 to tell it apart
    // from the phase 1 reports of thrown errors.
    if (result.code != 0) {
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to traceInfo.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true
        )
        traceInfo.clear()
    }
    return result
}

/**
 * 处理API错误
 */
private fun handleApiError(exception: Throwable, knownUrl: String?, knownMethod: String?): BaseModel<Any> {
    exception.printStackTrace()

    // 提取请求信息（优先真实HTTP请求，其次RequestTrace）
    var reqUrl: String? = knownUrl
    var reqMethod: String? = knownMethod
    var reqBody: String? = null

    val httpEx = exception as? HttpException
    if (httpEx != null) {
        val rawReq = httpEx.response()?.raw()?.request
        reqUrl = rawReq?.url?.toString()
        reqMethod = rawReq?.method
        // The body is copied into a buffer and cut to 8192 characters; for example, a
        // 10000-character body becomes its first 8192 characters plus a truncation marker. Any
        // failure while writing it leaves the body null.
        reqBody = try {
            rawReq?.body?.let { body ->
                val buffer = okio.Buffer()
                body.writeTo(buffer)
                val text = buffer.readString(Charsets.UTF_8)
                if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
            }
        } catch (e: Exception) {
            null
        }
    }
    // This is reached for non-HTTP errors or when no raw request was available; method and body
    // are then taken from the trace too, replacing earlier values.
    if (reqUrl == null) {
        val traceInfo = RequestTrace.CurrentRequest
        reqUrl = traceInfo.url()
        reqMethod = traceInfo.method()
        reqBody = traceInfo.body()
    }

    // A 401 ends the session only when a token is stored and the request carried that same bearer
    // token. A missing header, an older token or an empty stored token is only logged, so a reply
    // to a stale request cannot sign out a newer session.
    if (httpEx != null && httpEx.code() == 401) {
        val rawReq = httpEx.response()?.raw()?.request
        val requestToken = rawReq?.header("Authorization")?.removePrefix("Bearer ")
        val currentToken = SessionCache.userToken
        val hasToken = currentToken.isNotEmpty()
        val shouldMarkInvalid = hasToken && requestToken == currentToken

        if (shouldMarkInvalid) {
            SessionManager.onUnauthorized()
        } else {
            ErrorReporter.report(
                "Exception", mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to maskToken(requestToken),
                    "currentToken" to maskToken(currentToken),
                    "requestUrl" to (reqUrl ?: ""),
                    "requestMethod" to (reqMethod ?: ""),
                    "requestBody" to (reqBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace()
                )
            )
        }
    }

    // When present, the x-tid response header becomes the report's xid; otherwise the xid from
    // RequestTrace is used.
    val httpXTid: String?
    var httpMsg: String?

    if (exception is retrofit2.HttpException) {
        httpXTid = exception.response()?.headers()?.get("x-tid")
        httpMsg = readErrorBody(exception)
    } else {
        httpXTid = null
        httpMsg = null
    }

    // The response mapped here is both reported and returned, so callers receive a BaseModel
    // rather than an exception.
    val traceException = ApiException.from(exception)
    val traceResponse = traceException.toResponse()

    ErrorReporter.report(
        "apiError", mapOf(
            "phase" to 1,
            "exception" to exception.javaClass.simpleName,
            "e.code" to (if (httpEx != null) httpEx.code() else ""),
            "code" to traceResponse.code,
            "msg" to traceResponse.msg,
            "httpMsg" to httpMsg,
            "type" to traceException.type.name,
            "cause" to (exception.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (httpXTid ?: RequestTrace.CurrentRequest.xid()),
            "requestUrl" to (reqUrl ?: ""),
            "requestMethod" to (reqMethod ?: ""),
            "requestBody" to (reqBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true
    )

    RequestTrace.current.clear()
    return traceResponse
}

/**
 * 日志中只记录令牌长度，不记录令牌本身
 */
private fun maskToken(token: CharSequence?): String? = token?.let { "***(${it.length})" }

/**
 * 读取HTTP错误响应体
 */
private fun readErrorBody(e: retrofit2.HttpException): String? =
    try {
        // This does a single read of at most 8192 bytes: a declared length of 500 reads up to 500,
        // while 20000 or an unknown length of -1 reads up to 8192. The use block closes the source
        // afterwards.
        e.response()?.errorBody()?.source()?.use { src ->
            val buf = Buffer()
            val len = e.response()?.errorBody()?.contentLength() ?: 0L
            src.read(buf, if (len >= 0) minOf(8192L, len) else 8192L)
            buf.readUtf8()
        }
    } catch (_: Exception) {
        null
    }
