/*
 * Sends the attendance email through ReportNetSource.getReportApi(null) and always returns a
 * BaseModel rather than throwing, except on cancellation. On success it returns the server model;
 * on any other Throwable it converts the error through ApiException into an error model. Request
 * URL, method and body come from RequestTrace.current after a normal return, from the
 * HttpException's raw request when there is one, and from RequestTrace again if that gives no URL.
 * A 401 clears the session only when it answers the current non-empty token. Thrown errors are
 * logged as phase 1 and non-zero codes as phase 2, and RequestTrace.current is cleared after each
 * report.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import kotlin.math.min
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * sendAttendanceEmail 接口统一错误处理
 *
 * 职责：
 * 1. 捕获接口抛出的异常，解析为标准 [BaseModel]
 * 2. 记录日志
 */
internal suspend fun sendAttendanceEmailApiErrorHandler(params: MutableMap<String, Any?>): BaseModel<Any> {
    // These stay null until a source fills them, so every log entry can carry what was sent.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response: BaseModel<Any>
    try {
        // Any throw here, whether network, HTTP or parsing, goes to the catch, which always
        // returns except on cancellation, so response is read below only after a normal return.
        response = ReportNetSource.getReportApi(null).sendAttendanceEmail(params)
        // Read after the call returns, so the trace describes this request.
        val tr = RequestTrace.current
        requestUrl = tr.url()
        requestMethod = tr.method()
        requestBody = tr.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        val isHttpEx = e is HttpException
        if (isHttpEx) {
            // This is the request OkHttp actually sent, reached through the Retrofit response; any
            // link in the chain may be null.
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // 读取 requestBody
            requestBody = try {
                val rb = request?.body
                if (rb != null) {
                    val buffer = Buffer()
                    // Writes the body again into a buffer. If that fails, the catch makes
                    // requestBody null.
                    rb.writeTo(buffer)
                    val text = buffer.readString(charset = Charsets.UTF_8)
                    // Caps the logged body at 8192 chars; for example, a 10000-char body becomes
                    // its first 8192 chars plus "...(truncated)".
                    if (text.length > 8 * 1024) {
                        text.substring(0, 8 * 1024) + "...(truncated)"
                    } else {
                        text
                    }
                } else {
                    null
                }
            } catch (ex: Exception) {
                null
            }
        }

        // 如果未取得请求 URL，则回退到当前 RequestTrace
        if (requestUrl == null) {
            // Also covers non-HTTP throwables, where nothing above set the URL.
            val tr = RequestTrace.current
            requestUrl = tr.url()
            requestMethod = tr.method()
            requestBody = tr.body()
        }
        var x_tid: String? = null
        var httpMsg: String? = null;
        if (isHttpEx) {
            if (e.code() == 401) {
                val request = e.response()?.raw()?.request
                val requestToken = request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // A missing Authorization header gives a null requestToken, which never equals the
                // non-null current token. A token refreshed after the request was sent also
                // differs, so in both cases the session is kept.
                if (requestToken != currentToken || currentToken.length <= 0) {
                    // 收到旧请求或空请求的 401，忽略不处理，只记录日志
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(requestToken),
                            "currentToken" to maskToken(currentToken),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                } else {
                    // Reached only when the 401 answered the very token still in use.
                    SessionManager.onUnauthorized()
                }
            }

            val response = e.response()
            // The server's trace id is preferred over RequestTrace's xid in the phase-1 log.
            x_tid = response?.headers()?.get("x-tid")
            // 读取响应体（最多 8KB），读取后关闭
            httpMsg = try {
                // use closes the source even if reading throws, and the catch turns any failure
                // into a null httpMsg.
                response?.errorBody()?.source()?.use { source ->
                    val bodyBuffer = Buffer()
                    val contentLength = response.errorBody()?.contentLength() ?: 0L
                    // A known length reads min(8192, length) and an unknown one (-1) asks for
                    // 8192. For example, a 20000-byte body reads 8192 and a 300-byte body reads
                    // 300.
                    val toRead = if (contentLength >= 0) min(8L * 1024, contentLength) else 8L * 1024
                    source.read(bodyBuffer, toRead)
                    bodyBuffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }
        // The mapped exception's toResponse is the BaseModel handed back to the caller in place of
        // the throw.
        val exception = ApiException.from(e)
        val errorResponse = exception.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (isHttpEx) e.code() else ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (x_tid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // Cleared before returning, so the next call does not inherit this request's trace.
        RequestTrace.current.clear()
        return errorResponse
    }
    // After a normal return, code 0 counts as success and is returned unlogged. Any other code is
    // a business error reported as phase 2.
    if (response.code != 0) {
        val tr = RequestTrace.current
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to tr.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // The trace is cleared only in this branch; a code-0 response leaves it untouched.
        tr.clear()
    }
    return response;
}

/** 日志中只保留 token 的末 4 位 */
private fun maskToken(token: CharSequence?): String? {
    // Null stays null and empty stays empty. Tokens of 1–4 chars are fully hidden, since their
    // last four would be the whole token; "abcdef123" gives "****f123".
    if (token == null) return null
    val text = token.toString()
    return when {
        text.isEmpty() -> ""
        text.length <= 4 -> "****"
        else -> "****" + text.takeLast(4)
    }
}
