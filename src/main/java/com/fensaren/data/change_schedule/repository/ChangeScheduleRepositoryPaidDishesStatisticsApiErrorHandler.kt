/*
 * Runs the paid dishes statistics request with the given parameter map and turns any thrown error
 * into a BaseModel of a product SKU list. Request details are captured from RequestTrace after a
 * successful call. After a failure they come from the HttpException's raw request, and when that
 * yields no URL they come from the trace instead. A 401 ends the session only if its Authorization
 * token equals the cached one. Failures are logged as phase 1 with the HTTP code, x-tid and error
 * body text, and non-zero result codes as phase 2. The trace is cleared in both cases but left
 * intact on a code 0 success.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.data.change_schedule.ChangeScheduleApi
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

// Calls the API and reports failed calls and non-zero result codes together with the request details.
private suspend inline fun ChangeScheduleNetSource.paidDishesStatisticsWithErrorHandling(
    api: ChangeScheduleApi,
    params: Map<String, Any?>
): BaseModel<BaseListModel<ProductSkuModel>> {
    // These start null and are filled by whichever path ran, and they are written as "" in logs
    // when still null.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val res: BaseModel<BaseListModel<ProductSkuModel>>
    try {
        res = api.dishesStatistics(params)
        val trace = RequestTrace.current
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        e.printStackTrace()
        // The cast is null for timeouts, parse errors and other non-HTTP throwables, which skips
        // all header and body handling.
        val http = e as? HttpException
        if (http != null) {
            val req = http.response()?.raw()?.request
            requestUrl = req?.url?.toString()
            requestMethod = req?.method
            requestBody = try {
                // The request body is serialised through writeTo. Anything over 8192 characters is
                // cut and marked "...(truncated)".
                req?.body?.let { b ->
                    val buffer = Buffer(); b.writeTo(buffer); buffer.readUtf8().let { s ->
                        if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                    }
                }
            } catch (ex: Exception) {
                null
            }
        }
        // A missing URL means no usable raw request was found, so all three fields are refilled
        // together from the trace.
        if (requestUrl == null) {
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }
        var xid: String? = null
        var httpMsg: String? = null
        if (http != null) {
            // A 401 only ends the session when it was sent with the token that is still current
            if (http.code() == 401) {
                val requestTokenStr = http.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentTokenStr = TokenCache.currentToken()
                // Both a null request token and an empty cached token avoid logout. Responses to
                // requests sent with an earlier token are only logged.
                if (requestTokenStr == currentTokenStr && currentTokenStr.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to (if (requestTokenStr.isNullOrEmpty()) "" else "***"),
                            "currentToken" to (if (currentTokenStr.isEmpty()) "" else "***"),
                            "requestUrl" to requestUrl.orEmpty(),
                            "requestMethod" to requestMethod.orEmpty(),
                            "requestBody" to requestBody.orEmpty(),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                }
            }
            // The server's x-tid header takes precedence. The phase 1 log uses the trace xid only
            // when the header is absent.
            xid = http.response()?.headers()?.get("x-tid")
            httpMsg = try {
                http.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val contentLength = http.response()?.errorBody()?.contentLength() ?: 0L
                    // At most 8192 bytes of the error body are read. For example, a declared
                    // length of 120 reads 120 bytes, and -1 falls back to 8192.
                    source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }
        // The ApiException's type name goes into the log. Its converted response is what the
        // caller receives.
        val apiEx = ApiException.from(e)
        val res = apiEx.toResponse()
        val cause = e.cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1, "exception" to e.javaClass.simpleName,
                "e.code" to (http?.code() ?: ""), "code" to res.code,
                "msg" to res.msg, "httpMsg" to httpMsg,
                "type" to apiEx.type.name, "cause" to cause,
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to requestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace(),
            ), upload = true
        )
        RequestTrace.current.clear()
        return res
    }
    // A result code of 0 counts as success and is returned without logging or clearing the trace.
    if (res.code != 0) {
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2, "code" to res.code, "msg" to res.msg,
                "reason" to res.reason, "data" to res.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to requestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace(),
            ), upload = true
        )
        RequestTrace.current.clear()
    }
    return res
}
