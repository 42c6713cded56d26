/*
 * Calls the shift-end endpoint and turns every outcome into a BaseModel, so callers never receive
 * a thrown exception. A thrown error is logged under "apiError" as phase 1 and converted into an
 * error model. A completed call whose code is not 0 is logged as phase 2 and returned unchanged.
 * Request URL, method and body come from the failed HTTP response when possible, otherwise from
 * RequestTrace.current, which is cleared after either error log. A 401 clears the session only
 * when the request carried the current, non-empty token.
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

/** 调用 shiftEnd：业务码非 0 的响应与 HTTP/其它异常均记 `apiError`。 */
suspend fun ChangeScheduleNetSource.shiftEndWithErrorHandling(
    params: Map<String, @JvmSuppressWildcards Any>,
): BaseModel<Any> {
    val result: BaseModel<Any>
    // These vals are assigned only inside the try block. The catch always returns, so they are
    // definitely assigned when read after it.
    val requestUrl: String?
    val requestMethod: String?
    val requestBody: String?
    try {
        result = changeScheduleApi.shiftEnd(params)
        // The trace is read right after the call, so a phase-2 log describes this request.
        val trace = RequestTrace.current
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        val isHttp = e is HttpException
        // These locals shadow the outer vals inside the catch, since the vals cannot be reassigned
        // here.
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
                    // Caps the logged body at 8192 characters. A 10000-character body logs its
                    // first 8192 characters followed by "...(truncated)".
                    if (raw.length > 8192) "${raw.substring(0, 8192)}...(truncated)" else raw
                }
            } catch (ignored: Exception) {
                // Serialising the request body must not stop the error log, so any failure just
                // leaves it null.
                null
            }
        }
        // Falls back to the trace when the throwable is not an HttpException or its response
        // carries no request URL.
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
                    // A mismatched or empty token means the 401 answers a stale request. It is
                    // only logged, with each token masked to its last four characters, so
                    // "abcd1234" becomes "***1234".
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
                    // The 401 came from the token still in use, so the session is cleared.
                    SessionManager.onUnauthorized()
                }
            }

            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.let { body ->
                    body.source().use { source ->
                        val buffer = Buffer()
                        // Reads at most 8192 bytes of the error body. An unknown (negative) length
                        // also reads 8192, and a 300-byte body reads 300.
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

        // ApiException.from classifies the throwable; its response is the model the caller
        // receives instead of the exception.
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
        // Clears the per-request trace so later calls do not log these details.
        RequestTrace.current.clear()
        return errorResponse
    }
    // A call can complete yet fail at the business level. Any code other than 0 is logged, and the
    // result is still returned as is.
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
