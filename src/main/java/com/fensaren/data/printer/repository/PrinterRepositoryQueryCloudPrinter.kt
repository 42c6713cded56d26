/*
 * Wraps the cloud-printer query on PrinterRepository and returns a BaseModel<CloudPrinterModel>
 * whether the call succeeds, returns an error code or throws. On return, request details come from
 * RequestTrace.CurrentRequest, and a non-zero code is reported as phase 2 before the trace is
 * cleared. Any throwable except cancellation goes to failure, which gathers the request from the
 * HttpException or the trace, decides whether a 401 ends the session and reports phase 1. The
 * returned model comes from ApiException.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.printer.model.CloudPrinterModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okhttp3.Request
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun PrinterRepository.callQueryCloudPrinter(body: Map<String, Any>): BaseModel<CloudPrinterModel> {
    // These stay null if queryCloudPrinter throws. They are only filled when reading the trace,
    // after the call, throws part way.
    var requestUrl: String? = null
    var requestMethod: String? = null
    val result: BaseModel<CloudPrinterModel>
    val trace: RequestTrace.CurrentRequest
    val requestBody: String?
    try {
        result = printerApi.queryCloudPrinter(body)
        trace = RequestTrace.CurrentRequest
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    } catch (throwable: Throwable) {
        // Rethrowing keeps structured cancellation working. Every other throwable becomes a
        // returned response.
        if (throwable is CancellationException) throw throwable
        return failure(throwable, requestUrl, requestMethod)
    }
    // A non-zero code means the server answered but refused, so there is no exception, and this
    // branch reports it.
    if (result.code != 0) {
        ErrorReporter.report(
            tag = "apiError",
            params = mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to trace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // Only this error path clears the trace. A result with code 0 leaves it untouched.
        trace.clear()
    }
    return result
}

private fun PrinterRepository.failure(
    throwable: Throwable,
    initialUrl: String?,
    initialMethod: String?
): BaseModel<CloudPrinterModel> {
    throwable.printStackTrace()
    var requestUrl: String? = initialUrl
    var requestMethod: String? = initialMethod
    var requestBody: String? = null

    if (throwable is HttpException) {
        val request = throwable.response()?.raw()?.request
        requestUrl = request?.url?.toString()
        requestMethod = request?.method
        requestBody = request?.let { readRequestBody(it) }
    }
    // A null URL, whether from a non-HTTP exception or from an HttpException without a raw
    // request, makes the URL, method and body all come from the trace. This replaces any body read
    // above.
    if (requestUrl == null) {
        // 未取到请求地址时从当前请求记录获取
        val trace = RequestTrace.CurrentRequest
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    }

    var responseBody: String? = null
    var xid: String? = null
    if (throwable is HttpException) {
        // 401 判断：通过请求 Token 与当前 Token 比较，区分收到的是旧请求还是当前请求的 401
        // 如果没有 Authorization 头（空请求的 401），直接忽略，不调用 markInvalid()
        if (throwable.code() == 401) {
            val requestToken = throwable.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            // Both sides must match exactly, and the current token must be non-empty. For example,
            // a request sent with an earlier token that gets a 401 after a new login is only
            // reported, and the session is kept.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                // 旧请求或空请求的 401，只上报，不做失效处理
                ErrorReporter.report(
                    tag = "Exception",
                    params = mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }

        // The trace id comes from the x-tid header when the server sent one.
        xid = throwable.response()?.headers()?.get("x-tid")

        val errorBody = readErrorBody(throwable)
        responseBody = errorBody
    }

    val exception = throwable.let { ApiException.from(it) }
    // The code and msg returned to the caller come from ApiException's mapping of the throwable,
    // not from the HTTP error body. That body is only logged as httpMsg.
    val result = exception.toResponse()
    ErrorReporter.report(
        tag = "apiError",
        params = mapOf(
            "phase" to 1,
            "exception" to throwable.javaClass.simpleName,
            "e.code" to if (throwable is HttpException) throwable.code() else "",
            "code" to result.code,
            "msg" to result.msg,
            "httpMsg" to responseBody,
            "type" to exception.type.name,
            "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: RequestTrace.CurrentRequest.xid()),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ),
        upload = true
    )
    RequestTrace.current.clear()

    return result
}

// 只保留 Token 首尾几位，避免完整 Token 进入日志
private fun maskToken(token: CharSequence?): String? {
    // A 12-character token becomes its first four characters, "...", and its last four. A
    // 5-character token becomes "*****".
    return token?.let { if (it.length > 8) "${it.take(4)}...${it.takeLast(4)}" else "*".repeat(it.length) }
}

private fun readRequestBody(request: Request?): String? {
    return request?.let {
        try {
            // 尝试以 UTF-8 读取请求体，过大的 body 截断
            val body = it.body
            body?.let {
                val buffer = okio.Buffer()
                it.writeTo(buffer)
                val content = buffer.readString(Charsets.UTF_8)
                // Requests longer than 8192 decoded characters are cut there, and "...(truncated)"
                // is appended. A missing body or any exception gives null.
                if (content.length > 8192) content.substring(0, 8192) + "...(truncated)" else content
            }
        } catch (e: Exception) {
            null
        }
    }
}

private fun readErrorBody(throwable: HttpException): String? {
    return try {
        val responseBody = throwable.response()?.errorBody()
        val source = responseBody?.source()
        source?.use { src ->
            // 读取错误响应体，限制读取上限
            val buffer = okio.Buffer()
            val contentLength = responseBody?.contentLength() ?: 0L
            // A Content-Length of 500 reads up to 500 bytes. A value of -1 means unknown and uses
            // 8192, and anything above 8192 is capped there. Use closes the source, and an
            // exception returns null.
            val limit = minOf(8192L, contentLength.takeIf { it >= 0 } ?: 8192L)
            src.read(buffer, limit)
            buffer.readUtf8()
        }
    } catch (e: Exception) {
        null
    }
}
