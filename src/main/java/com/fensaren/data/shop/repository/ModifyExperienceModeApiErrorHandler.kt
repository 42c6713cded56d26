/*
 * Wraps experienceModeApi.modifyExperienceMode, forwarding the action and params, so that any
 * thrown error becomes a BaseModel after being reported to ErrorReporter. The request URL, method
 * and body come from RequestTrace.CurrentRequest after a successful call. After a throw, they come
 * from the OkHttp request in an HttpException, falling back to RequestTrace when that gives no
 * URL. Thrown errors are reported as phase 1, and nonzero response codes as phase 2. RequestTrace
 * is cleared after each report.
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

suspend fun ShopRepository.modifyExperienceModeApiErrorHandler(
    action: String,
    params: Map<String, Any>
): BaseModel<Any> {
    // Shared by the success and failure paths so that both reports can describe the request that
    // was made.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response = try {
        val result = experienceModeApi.modifyExperienceMode(action, params)
        val rt = RequestTrace.CurrentRequest
        requestUrl = rt.url()
        requestMethod = rt.method()
        requestBody = rt.body()
        result
    } catch (e: Throwable) {
        e.printStackTrace()
        if (e is HttpException) {
            // The request that OkHttp actually sent is the most accurate source when the server
            // answered with an error status.
            val httpRequest = e.response()?.raw()?.request
            requestUrl = httpRequest?.url?.toString()
            requestMethod = httpRequest?.method
            // HTTP 异常场景：用 OkHttp 原生 Request 提取请求体
            requestBody = try {
                val requestBodyObj = httpRequest?.body
                if (requestBodyObj != null) {
                    // The body is copied into a Buffer to get its text; if writing it fails, the
                    // catch leaves the logged body null.
                    val jsonBuffer = Buffer().also { requestBodyObj.writeTo(it) }
                    val raw = jsonBuffer.readString(Charsets.UTF_8)
                    // Bodies longer than 8192 characters are cut, e.g. 9000 characters become the
                    // first 8192 plus "...(truncated)".
                    if (raw.length > 8192) {
                        raw.substring(0, 8192) + "...(truncated)"
                    } else raw
                } else null
            } catch (ignored: Exception) {
                null
            }
        }
        // A URL still null here means the error had no HTTP request to read, so the traced values
        // are used.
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
                // The token sent with this request is compared with the stored one; a request
                // without an Authorization header gives null and is never treated as expired.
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
            // When the server sent an x-tid header, it identifies the failed request in the report
            // instead of RequestTrace's xid.
            responseXid = e.response()?.headers()?.get("x-tid")
            // 读取错误响应体，最多 8192 字节
            bodyMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // The read size is min(8192, length), or 8192 when the length is -1 for
                    // unknown, e.g. a 50-byte body reads 50 bytes.
                    source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (ignored: Exception) {
                null
            }
        }
        // ApiException maps the throwable to a type and to the error model returned to the caller.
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
        RequestTrace.CurrentRequest.clear()
        return errorResponse
    }
    // A nonzero code is a server-side failure delivered as a normal response; it is reported and
    // then returned as-is.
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
