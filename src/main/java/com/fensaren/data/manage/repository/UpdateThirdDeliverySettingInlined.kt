package com.fensaren.data.manage.repository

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

/**
 * The trace is read only after the call returns, so it describes this request; a throw skips those
 * reads and the handler gathers its own details.
 */
suspend fun updateThirdDeliverySettingInlined(params: Map<String, Any?>): BaseModel<Any> {
    val trace = RequestTrace.current
    val response: BaseModel<Any>
    val requestUrl: String?
    val requestMethod: String?
    val requestBody: String?
    try {
        response = ThirdDeliverySettingRepository.apiService().updateThirdDeliverySetting(params)
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        return handleUpdateThirdDeliverySettingError(e)
    }
    // Code 0 is success; any other code still goes back to the caller unchanged, only after a
    // phase 2 log.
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
        // The trace is cleared here only on the error path; a successful call leaves it as it is.
        trace.clear()
    }
    return response
}

private fun handleUpdateThirdDeliverySettingError(e: Throwable): BaseModel<Any> {
    e.printStackTrace()
    val trace = RequestTrace.current
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // The raw request behind the HTTP response is the one that actually got this status, so it is
    // preferred over the trace.
    if (e is HttpException) {
        val request = e.response()?.raw()?.request
        requestUrl = request?.url?.toString()
        requestMethod = request?.method
        requestBody = request?.let { readRequestBody(it) }
    }
    // No HTTP request means no response came back, for example a network failure, so all three
    // fields are taken from the trace together.
    if (requestUrl == null) {
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    }
    var xid: String? = null
    var httpMsg: String? = null
    if (e is HttpException) {
        if (e.code() == 401) {
            // The token actually sent, without the "Bearer " prefix, or null when the header is
            // missing. It is compared with the cached token to tell current requests from stale
            // ones.
            val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // Only a 401 for the current, non-empty token ends the session
            if (requestToken != currentToken || currentToken.isNullOrEmpty()) {
                // The ignored 401 is still logged, with both tokens masked.
                ErrorReporter.report("Exception", mapOf("msg" to "收到旧请求或空请求的401，已忽略", "requestToken" to maskToken(requestToken), "currentToken" to maskToken(currentToken), "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrack" to ErrorReporter.stackTrace()))
            } else {
                SessionManager.onUnauthorized()
            }
        }
        // The "x-tid" header is used as xid in the log below; when it is absent, the trace's xid
        // is used instead.
        xid = e.response()?.headers()?.get("x-tid")
        httpMsg = readErrorBody(e)
    }
    val exception = ApiException.from(e)
    // The cast fixes the data type of whatever response ApiException built for this throwable.
    val response = exception.toResponse() as BaseModel<Any>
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
    // Null stays null and empty stays empty. A 12-character token "abcdefghijkl" becomes
    // "***ijkl", while 8 characters or fewer give just "***".
    if (token.isNullOrEmpty()) return token?.toString()
    return if (token.length > 8) "***" + token.takeLast(4) else "***"
}

private fun readRequestBody(request: Request): String? {
    return try {
        request.body?.let { body ->
            val buffer = Buffer()
            // Writing can throw, for example on a body that can be sent only once; any exception
            // makes the result null.
            body.writeTo(buffer)
            val content = buffer.readString(Charsets.UTF_8)
            // A 10000-character body keeps its first 8192 characters plus "...(truncated)".
            if (content.length > 8192) content.substring(0, 8192) + "...(truncated)" else content
        }
    } catch (_: Exception) { null }
}

private fun readErrorBody(e: HttpException): String? {
    return try {
        // use closes the error body source after this single read, so the body is not read again
        // later.
        e.response()?.errorBody()?.source()?.use { source ->
            val buffer = Buffer()
            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
            // The byte count asked for is capped at 8192. A length of 100 asks for 100 bytes, an
            // unknown length of -1 asks for 8192, and 0 asks for nothing.
            source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
            buffer.readUtf8()
        }
    } catch (_: Exception) { null }
}
