/*
 * Fetches the ongoing-order summary for a time range and shop list, and always returns a
 * BaseModel. Thrown errors are converted through ApiException and logged as phase 1. Delivered
 * responses with a nonzero code are logged as phase 2. Request URL, method and body for the logs
 * come from RequestTrace or, for an HttpException, from the raw request that failed.
 * RequestTrace.current.clear() runs only after an error has been logged.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.OnlineOngoingSummary
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

suspend fun onlineOngoingOrderSummaryErrorHandler(startTime: Long,
                                   endTime: Long,
                                   shopIdList: List<Int?>): BaseModel<OnlineOngoingSummary> {
    // These start as null and are set by whichever path runs; the log maps turn a remaining null
    // into an empty string.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val baseModel = try {
        val api = ReportNetSource.getReportApi(null)
        val map = mapOf(
            "start_time" to startTime,
            "end_time" to endTime,
            "shop_id_list" to shopIdList
        )
        val baseModel = api.onlineOngoingOrderSummary(map)
        // 成功时记录请求元数据
        RequestTrace.current.apply {
            requestUrl = url()
            requestMethod = method()
            requestBody = body()
        }
        baseModel
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
    
        // 失败时从 HttpException 直接读取请求元数据
        var xid: String? = null
        var httpMsg: String? = null
        // Only an HttpException carries a response whose raw request can be inspected. Other
        // throwables leave requestUrl null, which triggers the RequestTrace fallback below.
        if (e is retrofit2.HttpException) {
            // 从响应的原始请求读取
            val req = e.response()?.raw()?.request
            requestUrl = req?.url?.toString()
            requestMethod = req?.method
            // Failure to rewrite the body into the buffer yields null. A body longer than 8192
            // characters is logged as its first 8192 characters followed by the truncated marker.
            requestBody = try {
                req?.body?.let { body ->
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    if (bodyStr.length > 8192) bodyStr.substring(0, 8192) + "...(truncated)" else bodyStr
                }
            } catch (ignore: Exception) {
                null
            }
        }
    
        // 如果 HttpException 没有获取到，使用 RequestTrace
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }

        if (e is retrofit2.HttpException && e.code() == 401) {
            val headerToken = e.response()?.raw()?.request
                ?.header("Authorization")
                ?.removePrefix("Bearer ")
            val tokenInCache = TokenCache.currentToken()
            // Both tokens must match and the cached one must be non-empty before logout. If the
            // request was sent with a token that has since been replaced, only a masked log entry
            // is written, showing the last four characters.
            if (headerToken == tokenInCache && tokenInCache?.isNotEmpty() == true) {
                SessionManager.onUnauthorized()
            } else {
                // 只记录令牌末尾几位，避免完整令牌进入日志
                ErrorReporter.report("Exception", mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to headerToken?.let { "***" + it.takeLast(4) },
                    "currentToken" to tokenInCache?.let { "***" + it.takeLast(4) },
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace()
                ))
            }
        }
    
        if (e is retrofit2.HttpException) {
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                val rawBody = e.response()?.errorBody()
                rawBody?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val contentLength = rawBody.contentLength()
                    // A known length caps the read at the smaller of 8192 and the length, so 500
                    // bytes reads 500. An unknown length (-1) reads up to 8192 bytes.
                    val bytesToRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (ignore: Exception) {
                null
            }
        }
        // The fallback BaseModel comes from ApiException, so callers never see the throwable
        // itself.
        val apiException = ApiException.from(e)
        val baseModel = apiException.toResponse()
        // httpMsg may be null here when the body could not be read. The xid falls back to
        // RequestTrace when the x-tid header is absent.
        ErrorReporter.report("apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? retrofit2.HttpException)?.code() ?: ""),
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.current.clear()
        // The early return keeps exception results out of the phase-2 check below.
        return baseModel
    }
    // 如果返回了错误码，记录错误日志
    if (baseModel.code != 0) {
        // This phase covers responses that arrived but carry a nonzero code; their reason and data
        // are logged too. A code of 0 returns with no log and no reset.
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to baseModel.code,
                "msg" to baseModel.msg,
                "reason" to baseModel.reason,
                "data" to baseModel.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true,
        )
        RequestTrace.current.clear()
    }
    return baseModel
}
