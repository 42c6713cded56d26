/*
 * Wraps the shopApi.initShopOperateSetting call so that a failure comes back as a BaseModel, and
 * each failure is reported to ErrorReporter. On success, the URL, method and body are read from
 * RequestTrace.CurrentRequest. When the call throws, they are taken from the OkHttp request inside
 * an HttpException, with RequestTrace as the fallback. A thrown error is reported as phase 1 and
 * answered with ApiException.from(e).toResponse(). A returned model with a nonzero code is
 * reported as phase 2 and still returned. RequestTrace.CurrentRequest is cleared after either
 * report, so it must be read before that.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ShopRepository.initShopOperateSettingApiErrorHandler(params: Map<String, Any>): BaseModel<Any> {
    // These are filled on both paths so that the phase 1 and phase 2 reports can name the request;
    // they stay null when no source has them.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response = try {
        val result = shopApi.initShopOperateSetting(params)
        val rt = RequestTrace.CurrentRequest
        requestUrl = rt.url()
        requestMethod = rt.method()
        requestBody = rt.body()
        result
    } catch (e: Throwable) {
        // Cancellation is rethrown before any logging, so the coroutine still stops instead of
        // receiving an error model.
        if (e is CancellationException) throw e
        e.printStackTrace()
        if (e is HttpException) {
            // The raw OkHttp request is what was actually sent, so it is preferred over
            // RequestTrace here.
            val httpRequest = e.response()?.raw()?.request
            requestUrl = httpRequest?.url?.toString()
            requestMethod = httpRequest?.method
            // HTTP 异常场景：用 OkHttp 原生 Request 提取请求体
            requestBody = try {
                val requestBodyObj = httpRequest?.body
                if (requestBodyObj != null) {
                    // An OkHttp RequestBody is read by writing it into an okio Buffer; any
                    // exception from writing or decoding makes the logged body null.
                    val jsonBuffer = Buffer().also { requestBodyObj.writeTo(it) }
                    val raw = jsonBuffer.readString(Charsets.UTF_8)
                    // Caps the logged body, e.g. a 10000-character body is logged as its first
                    // 8192 characters plus the truncated marker.
                    if (raw.length > 8192) {
                        raw.substring(0, 8192) + "...(truncated)"
                    } else raw
                } else null
            } catch (ignored: Exception) {
                null
            }
        }
        // Non-HTTP errors, and HttpExceptions without a raw request, leave the URL null, so the
        // traced request is used instead.
        if (requestUrl == null) {
            val rt = RequestTrace.CurrentRequest
            requestUrl = rt.url()
            requestMethod = rt.method()
            requestBody = rt.body()
        }
        var responseXid: String? = null
        var bodyMsg: String? = null
        if (e is HttpException) {
            // 401处理：校验 Token 时效性
            if (e.code() == 401) {
                // Strips "Bearer " so the sent token can be compared with the stored one; a
                // missing header gives null, which never equals currentToken.
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken: CharSequence = SessionCache.userToken
                // 仅当请求所带 Token 与当前 Token 一致且非空时才按失效处理
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                            // 只记录 Token 末四位
                            "requestToken" to requestToken?.takeLast(4),
                            "currentToken" to currentToken.takeLast(4),
                            "requestUrl" to requestUrl.orEmpty(),
                            "requestMethod" to requestMethod.orEmpty(),
                            "requestBody" to requestBody.orEmpty(),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            // The server's x-tid header takes priority over RequestTrace's xid in the phase 1
            // report.
            responseXid = e.response()?.headers()?.get("x-tid")
            // 读取错误响应体，最多 8192 字节
            bodyMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // A negative content length means the length is unknown, so up to 8192 bytes
                    // are requested; a known length is capped, e.g. 300 reads 300 and 20000 reads
                    // 8192.
                    source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (ignored: Exception) {
                null
            }
        }
        // The caller gets a BaseModel built from ApiException instead of the exception, so the
        // error code and msg are what it sees.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse()
        val cause = e.cause
        val exceptionCause = cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to bodyMsg,
                "type" to apiException.type.name,
                "cause" to exceptionCause,
                "xid" to (responseXid ?: RequestTrace.CurrentRequest.xid()),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to requestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // Clearing after the report stops later reads of RequestTrace from picking up this
        // request's data.
        RequestTrace.CurrentRequest.clear()
        return errorResponse
    }
    // Code 0 counts as success; any other code came back normally but is reported as phase 2 and
    // then passed back unchanged.
    if (response.code != 0) {
        val rt = RequestTrace.CurrentRequest
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to rt.xid(),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to requestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        rt.clear()
    }
    return response
}
