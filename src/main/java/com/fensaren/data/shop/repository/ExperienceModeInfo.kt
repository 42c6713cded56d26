/*
 * Loads the experience mode info and always returns a BaseModel, never an exception. A thrown
 * error goes through reportRequestFailure, which takes request details from the HttpException or
 * else from RequestTrace, clears the session on a 401 carrying the current token, and logs a phase
 * 1 apiError. A received response with a nonzero code is logged as phase 2. Each report clears
 * RequestTrace afterwards, so it reflects only the most recent request.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.shop.model.ExperienceModeInfoModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okhttp3.Request
import okio.Buffer
import retrofit2.HttpException

/**
 * Logs the failed request and returns the BaseModel that ApiException.from builds for this
 * throwable.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> ShopRepository.reportRequestFailure(e: Throwable): BaseModel<T> {
    e.printStackTrace()
    // 实时采集：从 HttpException 提取原始请求信息
    var httpCode: Int? = null
    var reqUrl: String? = null
    var reqMethod: String? = null
    var reqBody: String? = null
    // The HTTP status and the original request URL, method and body are available only when the
    // server answered with an error status.
    if (e is HttpException) {
        httpCode = e.code()
        val req = e.response()?.raw()?.request
        reqUrl = req?.url?.toString()
        reqMethod = req?.method
        reqBody = req?.let { request -> readRequestBody(request) }
    }
    // Fall back to the traced request info when the URL is unknown
    if (reqUrl == null) {
        // All three fields are replaced together, so the report never mixes values from two
        // sources.
        reqUrl = RequestTrace.current.url()
        reqMethod = RequestTrace.current.method()
        reqBody = RequestTrace.current.body()
    }
    // Token mismatch check for 401
    if (e is HttpException && e.code() == 401) {
        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
        val currentToken = TokenCache.currentToken()
        // A 401 for a request sent with an older or missing token is only reported, and it leaves
        // the current session intact.
        if (requestToken == currentToken && currentToken.isNotEmpty()) {
            SessionManager.onUnauthorized()
        } else {
            // Report the ignored case
            ErrorReporter.report(
                "Exception",
                mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to requestToken?.takeLast(6),
                    "currentToken" to currentToken.takeLast(6),
                    "requestUrl" to (reqUrl ?: ""),
                    "requestMethod" to (reqMethod ?: ""),
                    "requestBody" to (reqBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace()
                )
            )
        }
    }
    // 提取 HTTP 错误响应体
    var xTid: String? = null
    var httpErrorMsg: String? = null
    if (e is HttpException) {
        xTid = e.response()?.headers()?.get("x-tid")
        httpErrorMsg = readErrorBody(e)
    }
    val apiEx = ApiException.from(e)
    // The returned model's code and msg come from ApiException, and the same values are logged.
    val baseModel = apiEx.toResponse()
    val causeClass = e.cause?.javaClass?.simpleName ?: "null"
    ErrorReporter.report(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (httpCode ?: ""),
            "code" to baseModel.code,
            "msg" to baseModel.msg,
            "httpMsg" to httpErrorMsg,
            "type" to apiEx.type.name,
            "cause" to causeClass,
            "xid" to (xTid ?: RequestTrace.current.xid()),
            "requestUrl" to (reqUrl ?: ""),
            "requestMethod" to (reqMethod ?: ""),
            "requestBody" to (reqBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ),
        upload = true
    )
    // Without this clear, a later failure without its own URL would fall back to this request's
    // trace.
    RequestTrace.clear()
    return baseModel
}

/**
 * Bodies longer than 8192 characters are cut to that length with a truncation marker. A missing
 * body or a failed write gives null.
 */
private fun readRequestBody(request: Request): String? = try {
    val body = request.body
    if (body != null) {
        val buffer = Buffer()
        body.writeTo(buffer)
        val text = buffer.readString(Charsets.UTF_8)
        if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
    } else null
} catch (ignored: Exception) { null }

private fun readErrorBody(e: HttpException): String? {
    return try {
        val body = e.response()?.errorBody()
        if (body != null) {
            body.source().use { source ->
                val buffer = Buffer()
                val contentLength = body.contentLength()
                // The read is capped at the content length when it is known (a 120-byte body
                // requests 120), or otherwise at 8192 bytes.
                source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                buffer.readUtf8()
            }
        } else null
    } catch (ignored: Exception) { null }
}

suspend fun ShopRepository.experienceModeInfo(): BaseModel<ExperienceModeInfoModel> {
    val response = try {
        experienceModeApi.getExperienceModeInfo()
    } catch (e: Throwable) {
        // The early return from the catch hands the failure model straight to the caller.
        return reportRequestFailure<ExperienceModeInfoModel>(e)
    }
    // Code 0 is treated as success. Any other code is logged with its reason and data, but the
    // response is returned as is.
    if (response.code != 0) {
        val traceInfo = RequestTrace
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to traceInfo.xid(),
                "requestUrl" to (traceInfo.url() ?: ""),
                "requestMethod" to (traceInfo.method() ?: ""),
                "requestBody" to (traceInfo.body() ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        traceInfo.clear()
    }
    return response
}
