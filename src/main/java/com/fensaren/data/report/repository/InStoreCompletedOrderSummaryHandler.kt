/*
 * Fetches the in-store completed order summary for a time range and a list of shop IDs, and hands
 * the caller a BaseModel in every case except cancellation. A successful call keeps the request
 * details from RequestTrace.CurrentRequest for a second-phase check that reports any non-zero
 * business code. Failures go through one catch path that gathers the URL, method, body, trace id
 * and error text, handles 401 responses against the cached session token, builds the response
 * through ApiException and uploads a report. RequestTrace.CurrentRequest is state shared across
 * calls: it is read after the call and cleared once a failure is reported.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.report.model.InStoreCompletedOrderSummary
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 在店已完成订单概览。
 *
 * @param startTime 开始时间
 * @param endTime 结束时间
 * @param shopIds 店铺 ID 列表
 * @return 基础响应封装，data 为 [InStoreCompletedOrderSummary]
 */
suspend fun inStoreCompletedOrderSummaryHandler(
    startTime: Long,
    endTime: Long,
    shopIds: List<Int>
): BaseModel<InStoreCompletedOrderSummary> {
    // Declared outside the try so the catch block can still log whichever request details it
    // recovers. This function never throws except on cancellation: every other failure comes back
    // as a BaseModel.
    var reqUrl: String? = null
    var reqMethod: String? = null
    var reqBody: String? = null
    val result = try {
        val service = ReportNetSource.getReportApi(null)
        val body: Map<String, Any> = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_id_list" to shopIds
        )
        val model = service.inStoreCompletedOrderSummary(body)
        // Request details are read from the trace only after the service call has returned, and
        // are kept for the phase-2 report further down.
        val logCtx = RequestTrace.CurrentRequest
        reqUrl = logCtx.url()
        reqMethod = logCtx.method()
        reqBody = logCtx.body()
        model
    } catch (e: Throwable) {
        // Rethrown so that coroutine cancellation keeps propagating instead of being turned into
        // an error response and reported.
        if (e is CancellationException) throw e
        e.printStackTrace()

        // 提取 HTTP 请求信息
        if (e is HttpException) {
            // An HttpException carries the OkHttp request that was sent, so its URL, method and
            // body are used before the trace. The body is copied into an okio Buffer and decoded
            // as UTF-8, and any failure there leaves it null.
            val rawReq = e.response()?.raw()?.request
            reqUrl = rawReq?.url?.toString()
            reqMethod = rawReq?.method
            reqBody = rawReq?.body?.let { rb ->
                try {
                    val buffer = okio.Buffer()
                    rb.writeTo(buffer)
                    val content = buffer.readString(Charsets.UTF_8)
                    // Caps the logged body at 8192 characters: a 10000-character body becomes its
                    // first 8192 characters followed by "...(truncated)".
                    if (content.length > 8192) content.substring(0, 8192) + "...(truncated)" else content
                } catch (_: Exception) {
                    null
                }
            }
        }
        // 回退到 RequestTrace
        if (reqUrl == null) {
            val logCtx = RequestTrace.CurrentRequest
            reqUrl = logCtx.url()
            reqMethod = logCtx.method()
            reqBody = logCtx.body()
        }

        // 对 HTTP 错误处理 401 与提取错误详情
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                val authHeader = e.response()?.raw()?.request?.header("Authorization")
                val requestToken = authHeader?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // A 401 signs the user out only when the token it was sent with equals the current
                // non-empty SessionCache token. A different token or an empty current token is
                // only reported, with each token shown as its length, e.g. "***(32)".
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
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val peek = okio.Buffer()
                    val len = e.response()?.errorBody()?.contentLength() ?: 0L
                    // Reads at most 8192 bytes of the error body: a contentLength of 300 requests
                    // 300 bytes, and -1 (unknown) requests up to 8192. Any read failure makes
                    // httpMsg null.
                    source.read(peek, if (len >= 0) minOf(8192L, len) else 8192L)
                    peek.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        }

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

        RequestTrace.CurrentRequest.clear()
        return response
    }

    val logCtx = RequestTrace.CurrentRequest
    // A response that parsed but carries a non-zero code is reported as phase 2 and still returned
    // unchanged to the caller.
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
        logCtx.clear()
    }

    return result
}
