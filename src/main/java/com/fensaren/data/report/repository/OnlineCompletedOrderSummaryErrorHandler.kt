/*
 * Fetches the completed-order summary for a start/end time range and a shop list, and turns every
 * failure into a BaseModel instead of throwing. The three request variables are filled on each
 * path: from RequestTrace on success, and on an HttpException from the raw request, with
 * RequestTrace as the fallback. A thrown error is logged as phase 1, and a delivered response with
 * a nonzero code is logged as phase 2. Both error paths call RequestTrace.current.clear() after
 * logging.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.OnlineCompletedOrderSummary
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

suspend fun onlineCompletedOrderSummaryErrorHandler(startTime: Long,
                                         endTime: Long,
                                         shopIdList: List<Int?>): BaseModel<OnlineCompletedOrderSummary> {
    // These are read only by the log calls; any that stay null are logged as empty strings.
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
        val baseModel = api.onlineCompletedOrderSummary(map)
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
        if (e is retrofit2.HttpException) {
            // 从响应的原始请求读取
            val req = e.response()?.raw()?.request
            requestUrl = req?.url?.toString()
            requestMethod = req?.method
            // The request body is written into a buffer again so it can be logged. Text over 8192
            // characters is cut, so a 10000-character body becomes its first 8192 characters plus
            // the truncated marker. Any error while writing gives null and does not stop the
            // handler.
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
            // Logout happens only when the rejected request carried the same non-empty token that
            // is cached now. A 401 from a request with an older token, or when the cache holds
            // null or empty, is only logged, so a late response cannot end a newer session.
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
                    // This reads at most 8192 bytes of the error body. A 300-byte body reads 300
                    // and a 20000-byte one reads 8192. An unknown length of -1 also reads 8192.
                    val bytesToRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (ignore: Exception) {
                null
            }
        }
        // The fallback response is built from the exception, so callers get a BaseModel even when
        // no response body was parsed.
        val apiException = ApiException.from(e)
        val baseModel = apiException.toResponse()
        // The xid prefers the x-tid response header and falls back to RequestTrace.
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
        // This returns from the whole function, so the phase-2 check below sees only responses
        // that arrived without an exception.
        return baseModel
    }
    // 如果返回了错误码，记录错误日志
    if (baseModel.code != 0) {
        // A code-0 response skips both this log and the reset and is returned as it is.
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
