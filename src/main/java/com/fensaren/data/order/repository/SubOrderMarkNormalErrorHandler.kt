/*
 * Calls the order API to mark one sub-order as normal and hands back a BaseModel in every case, so
 * failures of the call do not reach the caller as exceptions. invoke sends the request and reads
 * the URL, method and body from the shared RequestTrace. It reports a phase-2 apiError when the
 * server answers with a non-zero code. Any throwable goes to handleError, which gathers request
 * details, the x-tid header and a bounded error body, acts on a matching 401, reports a phase-1
 * apiError and returns a fallback model built from the exception.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import okio.Buffer
import kotlin.coroutines.cancellation.CancellationException

internal class SubOrderMarkNormalErrorHandler(
    private val repository: OrderRepository,
    private val subOrderId: String
) {
    suspend operator fun invoke(): BaseModel<Any> {
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        val result = try {
            // The id is sent in the body map under the key "sub_order_id".
            val model = repository.orderApi.subOrderMarkNormal(mapOf("sub_order_id" to subOrderId))
            // The trace is read only after the call returns. A call that throws therefore reaches
            // handleError with URL and method still null, unless the throw came from one of these
            // reads.
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
            model
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return handleError(e, requestUrl, requestMethod)
        }
        // A code other than 0 counts as a business failure inside a successful HTTP exchange. It
        // is logged with the server's code, msg, reason and data, and the result is still returned
        // unchanged.
        if (result.code != 0) {
            val trace = RequestTrace.current
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to trace.xid(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // The shared trace is cleared only after its xid has gone into the report. A zero-code
            // result skips this branch and leaves the trace untouched.
            trace.clear()
        }
        return result
    }

    private fun handleError(e: Throwable, requestUrl: String?, requestMethod: String?): BaseModel<Any> {
        e.printStackTrace()
        // 尝试从异常中直接提取请求信息（HttpException 携带 Response → Request）
        var apiUrl: String? = requestUrl
        var apiMethod: String? = requestMethod
        var apiBody: String? = null
        // For an HttpException the request comes from the raw OkHttp response and replaces the
        // passed URL and method, even when that lookup yields null.
        if (e is HttpException) {
            val req = e.response()?.raw()?.request
            apiUrl = req?.url?.toString()
            apiMethod = req?.method
            // The request body is copied into a fresh Buffer and decoded as UTF-8. A
            // 10000-character body is cut to its first 8192 characters plus "...(truncated)". A
            // missing body or a failed copy gives null.
            apiBody = req?.let { r ->
                try {
                    r.body?.let { b ->
                        val buf = Buffer()
                        b.writeTo(buf)
                        val str = buf.readString(Charsets.UTF_8)
                        if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                    }
                } catch (_: Exception) {
                    null
                }
            }
        }
        // The trace is consulted only when no URL was found. In that case missing values become
        // empty strings rather than null.
        val fallbackTrace = if (apiUrl == null) {
            RequestTrace.current
        } else null
        if (apiUrl == null) {
            apiUrl = fallbackTrace?.url() ?: ""
            apiMethod = fallbackTrace?.method() ?: ""
            apiBody = fallbackTrace?.body() ?: ""
        }

        var xTid: String? = null
        var errorBodyStr: String? = null
        if (e is HttpException) {
            // 仅当 401 对应当前 token 时才处理会话失效，否则只记录
            if (e.code() == 401) {
                val req = e.response()?.raw()?.request
                val authHeader = req?.header("Authorization")
                val requestToken = authHeader?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()

                if (requestToken == currentToken && !currentToken.isNullOrEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.hashCode(),
                            "currentToken" to currentToken?.toString()?.hashCode(),
                            "requestUrl" to (apiUrl ?: ""),
                            "requestMethod" to (apiMethod ?: ""),
                            "requestBody" to (apiBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            // A server-sent x-tid header takes precedence over the trace's xid in the report
            // below.
            xTid = e.response()?.headers()?.get("x-tid")
            errorBodyStr = try {
                e.response()?.errorBody()?.source()?.use { src ->
                    val buf = Buffer()
                    // The read is capped at 8192 bytes. A content length of 300 limits it to 300,
                    // and an unknown length (negative) uses 8192. Any read failure leaves httpMsg
                    // null.
                    val cl = e.response()?.errorBody()?.contentLength() ?: 0L
                    src.read(buf, if (cl >= 0) minOf(8192L, cl) else 8192L)
                    buf.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }

        // The exception is mapped to an ApiException, and its response form becomes both the
        // reported code and msg and the value returned to the caller.
        val apiEx = ApiException.from(e)
        val fallback = apiEx.toResponse()
        val trace = RequestTrace.current
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to fallback.code,
                "msg" to fallback.msg,
                "httpMsg" to errorBodyStr,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: trace.xid()),
                "requestUrl" to (apiUrl ?: ""),
                "requestMethod" to (apiMethod ?: ""),
                "requestBody" to (apiBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        trace.clear()
        return fallback
    }
}
