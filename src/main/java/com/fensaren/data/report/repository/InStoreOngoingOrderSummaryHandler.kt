/*
 * Fetches the in-store ongoing order summary for a time range and a list of shop IDs, following
 * the same request, error-capture and reporting flow as inStoreCompletedOrderSummaryHandler but
 * calling inStoreOngoingOrderSummary and yielding InStoreOngoingSummary. The request URL, method
 * and body are held in variables outside the try, so both the success path and the catch path can
 * attach them to ErrorReporter reports. Thrown errors are reported as phase 1 and returned as a
 * response built through ApiException, and non-zero response codes are reported as phase 2.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.report.model.InStoreOngoingSummary
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 在店进行中订单概览。
 */
suspend fun inStoreOngoingOrderSummaryHandler(
    startTime: Long,
    endTime: Long,
    shopIds: List<Int>
): BaseModel<InStoreOngoingSummary> {
    var reqUrl: String? = null
    var reqMethod: String? = null
    var reqBody: String? = null
    val result = try {
        val service = ReportNetSource.getReportApi(null)
        // Every key goes into the map even when shopIds is empty, in which case shop_id_list is an
        // empty list.
        val body: Map<String, Any> = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_id_list" to shopIds
        )
        val model = service.inStoreOngoingOrderSummary(body)
        val logCtx = RequestTrace.CurrentRequest
        reqUrl = logCtx.url()
        reqMethod = logCtx.method()
        reqBody = logCtx.body()
        model
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        if (e is HttpException) {
            val rawReq = e.response()?.raw()?.request
            reqUrl = rawReq?.url?.toString()
            reqMethod = rawReq?.method
            reqBody = rawReq?.body?.let { rb ->
                try {
                    val buffer = okio.Buffer()
                    rb.writeTo(buffer)
                    val content = buffer.readString(Charsets.UTF_8)
                    if (content.length > 8192) content.substring(0, 8192) + "...(truncated)" else content
                } catch (_: Exception) {
                    null
                }
            }
        }
        // Reached when the error is not an HttpException or carried no raw request, so the report
        // still holds whatever RequestTrace recorded for the call.
        if (reqUrl == null) {
            val logCtx = RequestTrace.CurrentRequest
            reqUrl = logCtx.url()
            reqMethod = logCtx.method()
            reqBody = logCtx.body()
        }

        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // Only a 401 whose Authorization token matches the current non-empty session token
            // calls SessionManager.onUnauthorized. Other 401s are logged, with each token shown
            // only as its length.
            if (e.code() == 401) {
                val authHeader = e.response()?.raw()?.request?.header("Authorization")
                val requestToken = authHeader?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                if (requestToken != currentToken || currentToken.isEmpty()) {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { if (it.isEmpty()) "" else "***(${it.length})" },
                            "currentToken" to (if (currentToken.isEmpty()) "" else "***(${currentToken.length})"),
                            "requestUrl" to (reqUrl ?: ""),
                            "requestMethod" to (reqMethod ?: ""),
                            "requestBody" to (reqBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                } else {
                    SessionManager.onUnauthorized()
                }
            }
            // The x-tid response header is used as the trace id first, and when it is absent the
            // phase-1 report uses RequestTrace's xid instead.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val peek = okio.Buffer()
                    val len = e.response()?.errorBody()?.contentLength() ?: 0L
                    source.read(peek, if (len >= 0) minOf(8192L, len) else 8192L)
                    peek.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        }

        // ApiException.from maps the throwable to a typed error whose toResponse gives the
        // BaseModel returned to the caller, so the report logs the same code and msg the caller
        // sees.
        val apiError = ApiException.from(e)
        val response = apiError.toResponse()

        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiError.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.CurrentRequest.xid()),
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )

        // The shared trace is cleared once this failure is reported, right before the error
        // response is returned.
        RequestTrace.CurrentRequest.clear()
        return response
    }

    val logCtx = RequestTrace.CurrentRequest
    if (result.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to logCtx.xid(),
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // The trace is cleared only after a non-zero code, so a zero-code result returns with the
        // trace left as it was.
        logCtx.clear()
    }

    return result
}
