/*
 * Fetches experience mode info for ShopRepository and returns every outcome as a BaseModel instead
 * of letting errors propagate. deleteThirdPartyTerminal calls the API, and a thrown error goes to
 * reportRequestFailure, which collects request details, handles a 401 and logs a phase 1 report. A
 * response with a nonzero code is logged as phase 2. Both paths read and then clear the shared
 * RequestTrace object.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okhttp3.Request
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Turns a failed call into the BaseModel the caller receives, built by ApiException, after logging
 * what the request was.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> ShopRepository.reportRequestFailure(e: Throwable): BaseModel<T> {
    e.printStackTrace()
    // 实时采集：从 HttpException 提取原始请求信息
    var httpCode: Int? = null
    var reqUrl: String? = null
    var reqMethod: String? = null
    var reqBody: String? = null
    if (e is HttpException) {
        httpCode = e.code()
        val req = e.response()?.raw()?.request
        reqUrl = req?.url?.toString()
        reqMethod = req?.method
        // Only an HttpException carries the raw OkHttp request, so other errors, such as I/O
        // failures, leave these fields null until the fallback below.
        reqBody = req?.let { request -> readRequestBody(request) }
    }
    // Fall back to the traced request info when the URL is unknown
    if (reqUrl == null) {
        reqUrl = RequestTrace.current.url()
        reqMethod = RequestTrace.current.method()
        reqBody = RequestTrace.current.body()
    }
    // Token mismatch check for 401
    if (e is HttpException && e.code() == 401) {
        // The request token is the Authorization header without its Bearer prefix, compared with
        // the token cached now. If the token was refreshed after this request was sent, the two
        // differ and the session is kept.
        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
        val currentToken = TokenCache.currentToken()
        // A blank cached token never clears the session. Only the last six characters of each
        // token are logged.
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
        // When the x-tid response header is present, it is reported in place of RequestTrace.current.xid().
        xTid = e.response()?.headers()?.get("x-tid")
        httpErrorMsg = readErrorBody(e)
    }
    val apiEx = ApiException.from(e)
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
    RequestTrace.clear()
    return baseModel
}

/**
 * A 10000-character body is returned as its first 8192 characters plus the truncation marker, and
 * any read error gives null.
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
                // Reads at most 8192 bytes: a 300-byte body of known length requests 300, while an
                // unknown length (-1) requests 8192.
                source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                buffer.readUtf8()
            }
        } else null
    } catch (ignored: Exception) { null }
}

/**
 * 删除第三方终端
 */
suspend fun ShopRepository.deleteThirdPartyTerminal(platform: String, shopId: String, terminalId: String, posId: String): BaseModel<Any> {
    val data = mapOf(
        "platform" to platform,
        "shop_id" to shopId,
        "terminal_id" to terminalId,
        "pos_id" to posId)
    val response = try {
        shopApi.deleteThirdPartyTerminal(data)
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        // Returning from the catch makes the failure model the result, so callers never see the
        // exception.
        return reportRequestFailure<Any>(e)
    }
    // A nonzero code is an application error in a response that did arrive. It is logged as phase
    // 2, but the response is still returned unchanged.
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
