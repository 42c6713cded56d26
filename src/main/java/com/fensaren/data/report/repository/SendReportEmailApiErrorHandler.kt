/*
 * Sends the report email through ReportNetSource.getReportApi(null) and, except on cancellation,
 * turns every outcome into a BaseModel, so callers never see a throw. A normal return yields the
 * server model; any other Throwable is mapped through ApiException to an error model. URL, method
 * and body are taken from RequestTrace.current on success, from the HttpException's raw request on
 * HTTP errors, and from RequestTrace again when no URL was found. A 401 clears the session only if
 * the rejected token is the current non-empty one. Thrown errors are logged as phase 1 and
 * non-zero codes as phase 2, each followed by clearing RequestTrace.current.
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
 * sendReportEmail 接口统一错误处理
 *
 * 职责：
 * 1. 捕获接口抛出的异常，解析为标准 [BaseModel]
 * 2. 记录日志
 */
internal suspend fun sendReportEmailApiErrorHandler(params: MutableMap<String, Any?>): BaseModel<Any> {
    // These stay null unless a source fills them; the logs substitute "" for null.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response: BaseModel<Any>
    try {
        // Every failure lands in the catch, which returns on all paths except cancellation, so
        // response is only used after a normal return.
        response = ReportNetSource.getReportApi(null).sendReportEmail(params)
        // Read once the call has returned, so the trace holds this request's details.
        val tr = RequestTrace.current
        requestUrl = tr.url()
        requestMethod = tr.method()
        requestBody = tr.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        val isHttpEx = e is HttpException
        if (isHttpEx) {
            // The request OkHttp sent, taken from the Retrofit response; any step may yield null.
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // 读取 requestBody
            requestBody = try {
                val rb = request?.body
                if (rb != null) {
                    val buffer = Buffer()
                    // Writes the body again into a buffer. Any exception here makes requestBody
                    // null through the catch.
                    rb.writeTo(buffer)
                    val text = buffer.readString(charset = Charsets.UTF_8)
                    // Limits the logged body to 8192 chars; for example, a 9000-char body is cut
                    // to 8192 chars with "...(truncated)" appended.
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
            // Also used for non-HTTP throwables, which set no URL above.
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
                // The session is left alone when the header is absent (null never equals the
                // non-null current token), when the token changed since sending, or when no token
                // is cached.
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
                    // Only a 401 for the token currently in use ends the session.
                    SessionManager.onUnauthorized()
                }
            }

            val response = e.response()
            // Used as the log's xid, falling back to RequestTrace's xid when the header is absent.
            x_tid = response?.headers()?.get("x-tid")
            // 读取响应体（最多 8KB），读取后关闭
            httpMsg = try {
                // use closes the source whether or not reading succeeds, and the catch turns
                // failures into a null httpMsg.
                response?.errorBody()?.source()?.use { source ->
                    val bodyBuffer = Buffer()
                    val contentLength = response.errorBody()?.contentLength() ?: 0L
                    // A known length reads at most 8192 bytes and an unknown (-1) length also asks
                    // for 8192. For example, a 500-byte body reads 500 and a 12000-byte body reads
                    // 8192.
                    val toRead = if (contentLength >= 0) min(8L * 1024, contentLength) else 8L * 1024
                    source.read(bodyBuffer, toRead)
                    bodyBuffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }
        // toResponse on the mapped exception builds the error model returned instead of the throw.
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
        // Cleared before returning, so later calls start from an empty trace.
        RequestTrace.current.clear()
        return errorResponse
    }
    // Code 0 is success and returns without logging; any other code is a business error logged as
    // phase 2.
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
        // Clearing happens only here; a code-0 response leaves the trace untouched.
        tr.clear()
    }
    return response
}

/** 日志中只保留 token 的末 4 位 */
private fun maskToken(token: CharSequence?): String? {
    // Null returns null and empty returns empty. Tokens of 1–4 chars become "****" so nothing of
    // them leaks; "token5678" gives "****5678".
    if (token == null) return null
    val text = token.toString()
    return when {
        text.isEmpty() -> ""
        text.length <= 4 -> "****"
        else -> "****" + text.takeLast(4)
    }
}
