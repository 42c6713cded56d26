/*
 * Wraps startChangeSchedule so that both success and failure reach the caller as a BaseModel
 * rather than an exception. Only a cancellation is rethrown; any other exception is logged as
 * phase 1 under "apiError" and replaced by a model built from ApiException. A returned model with
 * a non-zero code is logged as phase 2 and passed through. Request details are taken from the
 * HttpException's raw request first and from RequestTrace.current otherwise. The trace is cleared
 * after each error log. A 401 ends the session only when it answers the token currently cached.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/** 调用 startChangeSchedule：业务码非 0 的响应与 HTTP/其它异常均记 `apiError`。 */
suspend fun ChangeScheduleNetSource.startChangeScheduleWithErrorHandling(
    params: Map<String, @JvmSuppressWildcards Any>,
): BaseModel<Any> {
    val result: BaseModel<Any>
    // Assigned only on the try path. The catch block always returns or rethrows, so the post-try
    // code reads these safely initialised vals.
    val requestUrl: String?
    val requestMethod: String?
    val requestBody: String?
    try {
        result = changeScheduleApi.startChangeSchedule(params)
        // Captures the trace of the request just made, for use if the business code signals
        // failure.
        val trace = RequestTrace.current
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        val isHttp = e is HttpException
        // Mutable shadows of the outer vals, filled from the HTTP response or the trace within the
        // catch.
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        if (isHttp) {
            val call = e.response()?.raw()?.request
            requestUrl = call?.url?.toString()
            requestMethod = call?.method
            requestBody = try {
                call?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val raw = buffer.readString(Charsets.UTF_8)
                    // Bodies longer than 8192 characters are cut. For example, 9000 characters
                    // become the first 8192 characters plus "...(truncated)".
                    if (raw.length > 8192) "${raw.substring(0, 8192)}...(truncated)" else raw
                }
            } catch (ignored: Exception) {
                // Any failure while writing the body to the buffer yields null, so logging
                // continues.
                null
            }
        }
        // Covers non-HTTP throwables and HTTP responses without a request URL by using the
        // recorded trace instead.
        if (requestUrl == null) {
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }

        var xid: String? = null
        var httpMsg: String? = null

        if (isHttp) {
            if (e.code() == 401) {
                val sentToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()

                // 只有当前令牌发出的请求收到 401 才清理会话
                if (sentToken != currentToken || currentToken.isEmpty()) {
                    // Either the sent token differs from the cached one or no token is cached, so
                    // the 401 is treated as stale. It is logged without clearing the session, and
                    // each token shows only its last four characters, e.g. "***5678".
                    val extra = mutableMapOf<String, Any?>().apply {
                        this["msg"] = "收到旧请求或空请求的401，已忽略"
                        this["requestToken"] = sentToken?.let { token ->
                            if (token.isEmpty()) "" else "***" + token.takeLast(4)
                        }
                        this["currentToken"] = if (currentToken.isEmpty()) "" else "***" + currentToken.takeLast(4)
                        this["requestUrl"] = requestUrl ?: ""
                        this["requestMethod"] = requestMethod ?: ""
                        this["requestBody"] = requestBody ?: ""
                        this["stackTrack"] = ErrorReporter.stackTrace()
                    }
                    ErrorReporter.report("Exception", extra)
                } else {
                    // The rejected request used the live token, so the session is cleared.
                    SessionManager.onUnauthorized()
                }
            }

            // A request id from the "x-tid" response header takes precedence over the trace's xid
            // in the log.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.let { body ->
                    body.source().use { source ->
                        val buffer = Buffer()
                        // Limits the read to 8192 bytes. A negative contentLength, meaning
                        // unknown, uses 8192, and a 100-byte body reads 100.
                        val len = body.contentLength().let { length ->
                            if (length < 0) 8192L else minOf(8192L, length)
                        }
                        source.read(buffer, len)
                        buffer.readUtf8()
                    }
                }
            } catch (ignored: Exception) {
                null
            }
        }

        // The throwable is mapped to an ApiException; its toResponse value is both logged and
        // returned.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse()
        ErrorReporter.report(
            tag = "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (isHttp) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        // Resets the request trace once the failure has been recorded.
        RequestTrace.current.clear()
        return errorResponse
    }
    // A response code other than 0 marks a business failure. It is logged with reason and data,
    // but result is returned unchanged.
    if (result.code != 0) {
        ErrorReporter.report(
            tag = "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        RequestTrace.current.clear()
    }
    return result
}
