/*
 * Wraps the printOrder call and turns any thrown exception into a BaseModel, so callers get a
 * value back instead of a throw. After a normal call, the request URL, method and body are read
 * from RequestTrace. After an HttpException they are read from the failed raw request instead, and
 * every log entry carries them. On an exception the handler may trigger session invalidation for a
 * 401, captures the x-tid header and a capped error body, converts the throwable through
 * ApiException and returns early. A returned body with a nonzero code is logged and then passed
 * through unchanged.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 云打印 printOrder 接口的统一错误处理包装。
 * 业务 code 非 0 时只记录日志并原样返回；出现异常时记录请求信息，并返回由 ApiException 转换的响应。
 */
suspend fun CloudPrinterRepository.printOrderWithErrorHandling(params: Map<String, Any?>): BaseModel<Any> {
    // These are declared outside the try so that both the catch block and the nonzero-code log
    // below report the same request details.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response = try {
        val result = cloudPrinterApi.printOrder(params)
        // RequestTrace is read only after printOrder returns, so the values describe the call that
        // just completed.
        requestUrl = RequestTrace.current.url()
        requestMethod = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        if (e is HttpException) {
            // For HTTP errors, the raw OkHttp request inside the Retrofit response records exactly
            // what was sent, so it takes precedence over RequestTrace.
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // The request body is re-serialized into a buffer for logging; any failure while doing
            // so yields null, and the original exception is still handled.
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val text = buffer.readString(Charsets.UTF_8)
                    // Logged text is capped at 8192 characters: a 10000-character body becomes its
                    // first 8192 characters followed by "...(truncated)".
                    if (text.length > 8192) text.substring(0, 8192) + "...(truncated)"
                    else text
                }
            } catch (e2: Exception) {
                null
            }
        }

        // This fallback covers non-HTTP failures, or an HttpException with no raw request, where
        // nothing above set the URL.
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }

        // Only an HttpException carries response headers and an error body; any other throwable
        // contributes null for both.
        val (httpXid, httpErrorBody) = if (e is HttpException) {
            // On a 401, the Authorization header is stripped of its Bearer prefix and compared
            // with TokenCache. A request sent with a token that has since been replaced does not
            // match, so only a log entry is written and the session is left alone. A missing
            // header gives null, which cannot equal the non-null current token.
            if (e.code() == 401) {
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // 只有携带当前 token 的请求返回 401 时才按会话失效处理
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // Both tokens are masked to "***" plus their last four characters before
                    // logging.
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                            "currentToken" to ("***" + currentToken.takeLast(4)),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            // The x-tid response header is preferred as the logged xid, and RequestTrace.current.xid() is
            // the fallback.
            val xid = e.response()?.headers()?.get("x-tid")
            val errorMessage = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // At most 8192 bytes of the error body are read. A declared length of 300
                    // reads up to 300 bytes, while an unknown length of -1, or a length of 20000,
                    // reads up to 8192. A declared length of 0 reads nothing and gives an empty
                    // message.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    val bytesToRead = if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (e2: Exception) {
                null
            }
            xid to errorMessage
        } else {
            null to null
        }

        // The returned value comes from ApiException.toResponse, so callers receive an error
        // BaseModel rather than the throwable.
        val apiError: ApiException = ApiException.from(e)
        val userResponse: BaseModel<Any> = apiError.toResponse()
        // Phase 1 marks the exception path; phase 2 below marks a call that returned but carries a
        // nonzero business code.
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to userResponse.code,
                "msg" to userResponse.msg,
                "httpMsg" to httpErrorBody,
                "type" to apiError.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (httpXid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // The trace is cleared only after its xid has been copied into the log map above.
        RequestTrace.clear()
        return userResponse
    }

    // Code 0 counts as success and is returned with no logging and no clearing of the trace.
    if (response.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.clear()
    }

    return response
}
