/*
 * Fetches the cloud printer list while absorbing every failure into a
 * BaseModel<CloudPrinterListModel>, so callers never see an exception. Failures are reported with
 * their request details, and the shared RequestTrace.current is reset after each report. A thrown
 * error goes through ApiException and is logged as phase 1. A returned model with a non-zero code
 * is logged as phase 2. A 401 clears SessionManager only when it belongs to the token that is
 * current now.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.cloud_print.CloudPrinterListModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun CloudPrinterRepository.cloudPrinterListWithErrorHandler(
    map: Map<String, Any>
): BaseModel<CloudPrinterListModel> {
    // Filled from the success trace, from the raw HTTP request, or from the trace fallback,
    // whichever path runs.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response: BaseModel<CloudPrinterListModel>
    try {
        response = cloudPrinterApi.getCloudPrinterList(map)
        // RequestTrace.current is assumed to describe this call right after it returns, so it is read
        // immediately.
        val info = RequestTrace.current
        requestUrl = info.url()
        requestMethod = info.method()
        requestBody = info.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        if (e is HttpException) {
            val httpRequest = e.response()?.raw()?.request
            requestUrl = httpRequest?.url?.toString()
            requestMethod = httpRequest?.method
            // Writing into a separate Buffer leaves the original body intact. The text is limited
            // to 8192 characters plus a "...(truncated)" marker, and a body that cannot be written
            // yields null.
            requestBody = try {
                httpRequest?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val bodyString = buffer.readString(Charsets.UTF_8)
                    if (bodyString.length > 8192) bodyString.substring(0, 8192) + "...(truncated)" else bodyString
                }
            } catch (ex: Exception) {
                null
            }
        } else {
            // Non-HTTP throwables give no request object here, so the URL stays null and the trace
            // fallback below fills all three fields.
            requestBody = null
        }

        if (requestUrl == null) {
            val info = RequestTrace.current
            requestUrl = info.url()
            requestMethod = info.method()
            requestBody = info.body()
        }

        var xid: String? = null
        var msg: String? = null

        if (e is HttpException) {
            if (e.code() == 401) {
                val authHeader = e.response()?.raw()?.request?.header("Authorization")
                val requestToken = authHeader?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()

                // Matching the Bearer value against TokenCache keeps a stale 401 from logging out
                // a session that has since received a new token. An empty current token never
                // triggers a clear.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // Only the token tails are reported, enough to tell tokens apart
                    ErrorReporter.report(
                        "Exception", mutableMapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.takeLast(6),
                            "currentToken" to currentToken.takeLast(6),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            // Read from the server's "x-tid" header. If it is absent, RequestTrace's xid is
            // reported instead.
            xid = e.response()?.headers()?.get("x-tid")
            msg = try {
                e.response()?.errorBody()?.source()?.use { src ->
                    val buffer = okio.Buffer()
                    // The read size is min(8192, length) when the length is known. For -1 it is
                    // 8192, and for 0 nothing is read. An IO error leaves httpMsg null rather than
                    // hiding the original failure.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0
                    src.read(buffer, if (contentLength >= 0) minOf(8192, contentLength) else 8192)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }

        val apiException = ApiException.from(e)
        // The caller receives this converted error model in place of the exception.
        val response = apiException.toResponse()
        ErrorReporter.report(
            "apiError", mutableMapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to msg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true
        )
        // Reset so that the trace of the next call starts empty.
        RequestTrace.current.clear()
        return response
    }
    val info = RequestTrace.current
    // Non-zero codes are business errors on a completed HTTP call. Only these reports clear the
    // trace on the success path.
    if (response.code != 0) {
        ErrorReporter.report(
            "apiError", mutableMapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to info.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true
        )
        info.clear()
    }
    return response
}
