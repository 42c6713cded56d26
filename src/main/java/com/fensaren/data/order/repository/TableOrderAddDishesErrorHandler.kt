/*
 * Sends the table-order add-dishes request with the caller's parameter map and always yields a
 * BaseModel of OrderCreateResultModel. invoke captures request details from the shared
 * RequestTrace after the call, and logs a phase-2 apiError when the server returns a non-zero
 * code. A thrown error goes to handleError, which rebuilds the request URL, method and body, reads
 * x-tid and a bounded error body, and checks whether a 401 belongs to the current token. It then
 * reports a phase-1 apiError and returns the fallback model derived from the exception. Reported
 * paths clear the trace afterwards.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import okio.Buffer
import kotlin.coroutines.cancellation.CancellationException

internal class TableOrderAddDishesErrorHandler(
    private val repository: OrderRepository,
    private val requestParams: Map<String, Any?>
) {
    suspend operator fun invoke(): BaseModel<OrderCreateResultModel> {
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        val result = try {
            // requestParams is passed through as given; no keys are added or checked here.
            val model = repository.orderApi.tableOrderAddDishes(requestParams)
            // These reads happen only after tableOrderAddDishes returns. When the call throws,
            // handleError starts with null URL and method and recovers them from the exception or
            // the trace.
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
            model
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            return handleError(e, requestUrl, requestMethod)
        }
        // Any non-zero code is reported with the full server payload, including data, but the
        // result itself is returned as received.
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
            // Clearing happens only after reporting, so the xid read above belongs to this
            // request. Results with code 0 leave the trace as is.
            trace.clear()
        }
        return result
    }

    private fun handleError(
        e: Throwable,
        requestUrl: String?,
        requestMethod: String?
    ): BaseModel<OrderCreateResultModel> {
        e.printStackTrace()
        // 尝试从异常中直接提取请求信息（HttpException 携带 Response → Request）
        var apiUrl: String? = requestUrl
        var apiMethod: String? = requestMethod
        var apiBody: String? = null
        // An HttpException carries the original OkHttp request. Its URL and method overwrite the
        // passed values, and its body is copied and decoded as UTF-8.
        if (e is HttpException) {
            val req = e.response()?.raw()?.request
            apiUrl = req?.url?.toString()
            apiMethod = req?.method
            apiBody = req?.let { r ->
                try {
                    r.body?.let { b ->
                        val buf = Buffer()
                        b.writeTo(buf)
                        val str = buf.readString(Charsets.UTF_8)
                        // Example: a 9000-character body keeps 8192 characters and gains
                        // "...(truncated)". A missing body or a failed write gives null.
                        if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                    }
                } catch (_: Exception) {
                    null
                }
            }
        }
        // The trace is a fallback used only when no URL was recovered. Absent values then turn
        // into empty strings.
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
            // The x-tid response header, when present, replaces the trace's xid in the report.
            xTid = e.response()?.headers()?.get("x-tid")
            errorBodyStr = try {
                e.response()?.errorBody()?.source()?.use { src ->
                    val buf = Buffer()
                    // The error body read is bounded: a length of 120 reads up to 120 bytes, and a
                    // negative (unknown) length reads up to 8192. Failures give a null httpMsg.
                    val cl = e.response()?.errorBody()?.contentLength() ?: 0L
                    src.read(buf, if (cl >= 0) minOf(8192L, cl) else 8192L)
                    buf.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }

        // ApiException.from turns the throwable into a typed error. Its toResponse result supplies
        // the reported code and msg and is the model the caller receives.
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
        // The trace is cleared only after the phase-1 report has taken its xid.
        trace.clear()
        return fallback
    }
}
