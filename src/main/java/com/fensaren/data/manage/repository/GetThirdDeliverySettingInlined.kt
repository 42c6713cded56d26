/*
 * Calls the get endpoint for the third-delivery setting and always hands back a BaseModel
 * instead of throwing. A thrown error becomes a response built by ApiException and is logged and
 * uploaded as phase 1. A returned non-zero code is logged and uploaded as phase 2. Request URL,
 * method and body come from the HttpException's raw request when there is one, otherwise from the
 * shared RequestTrace.current, which is cleared after each logged error. A 401 ends the session only
 * if it carried the current token.
 */
package com.fensaren.data.manage.repository

import com.fensaren.data.manage.model.ThirdDeliverySettingModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okhttp3.Request
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.io.use
import kotlin.coroutines.cancellation.CancellationException

suspend fun getThirdDeliverySettingInlined(params: Map<String, Any?>): BaseModel<ThirdDeliverySettingModel> {
    val trace = RequestTrace.current
    val response: BaseModel<ThirdDeliverySettingModel>
    val requestUrl: String?
    val requestMethod: String?
    val requestBody: String?
    try {
        response = ThirdDeliverySettingRepository.apiService().getThirdDeliverySetting(params)
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        return handleGetThirdDeliverySettingError(e)
    }
    if (response.code != 0) {
        ErrorReporter.report("apiError", mapOf(
            "phase" to 2,
            "code" to response.code,
            "msg" to response.msg,
            "reason" to response.reason,
            "data" to response.data,
            "xid" to trace.xid(),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        trace.clear()
    }
    return response
}

private fun handleGetThirdDeliverySettingError(e: Throwable): BaseModel<ThirdDeliverySettingModel> {
    e.printStackTrace()
    val trace = RequestTrace.current
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    if (e is HttpException) {
        val request = e.response()?.raw()?.request
        requestUrl = request?.url?.toString()
        requestMethod = request?.method
        requestBody = request?.let { readRequestBody(it) }
    }
    if (requestUrl == null) {
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    }
    var xid: String? = null
    var httpMsg: String? = null
    if (e is HttpException) {
        if (e.code() == 401) {
            val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // Only a 401 for the current, non-empty token ends the session
            if (requestToken != currentToken || currentToken.isNullOrEmpty()) {
                ErrorReporter.report("Exception", mapOf("msg" to "收到旧请求或空请求的401，已忽略", "requestToken" to maskToken(requestToken), "currentToken" to maskToken(currentToken), "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrack" to ErrorReporter.stackTrace()))
            } else {
                SessionManager.onUnauthorized()
            }
        }
        xid = e.response()?.headers()?.get("x-tid")
        httpMsg = readErrorBody(e)
    }
    val exception = ApiException.from(e)
    val response = exception.toResponse() as BaseModel<ThirdDeliverySettingModel>
    ErrorReporter.report("apiError", mapOf(
        "phase" to 1,
        "exception" to e.javaClass.simpleName,
        "e.code" to (if (e is HttpException) e.code() else ""),
        "code" to response.code,
        "msg" to response.msg,
        "httpMsg" to httpMsg,
        "type" to exception.type.name,
        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
        "xid" to (xid ?: trace.xid()),
        "requestUrl" to (requestUrl ?: ""),
        "requestMethod" to (requestMethod ?: ""),
        "requestBody" to (requestBody ?: ""),
        "stackTrace" to ErrorReporter.stackTrace()
    ), upload = true)
    trace.clear()
    return response
}

// Keeps only the tail of a token so tokens can be told apart without being exposed
private fun maskToken(token: CharSequence?): String? {
    if (token.isNullOrEmpty()) return token?.toString()
    return if (token.length > 8) "***" + token.takeLast(4) else "***"
}

private fun readRequestBody(request: Request): String? {
    return try {
        request.body?.let { body ->
            val buffer = Buffer()
            body.writeTo(buffer)
            val content = buffer.readString(Charsets.UTF_8)
            if (content.length > 8192) content.substring(0, 8192) + "...(truncated)" else content
        }
    } catch (_: Exception) { null }
}

private fun readErrorBody(e: HttpException): String? {
    return try {
        e.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
            source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
            buffer.readUtf8()
        }
    } catch (_: Exception) { null }
}
