/*
 * Requests the in-store ongoing-order summary for the given shops and time window, and, except on
 * cancellation, turns every outcome into a BaseModel for the caller. Thrown errors other than a
 * cancellation never escape: they become a model through ApiException and are logged as phase 1. A
 * response whose code is not 0 is logged as phase 2. Request URL, method and body are tracked in
 * locals filled either from the shared RequestTrace.current or from the failed OkHttp request, and
 * RequestTrace.current is cleared only after one of the two logs is written.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.InStoreOngoingSummary
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * 门店进行中订单汇总数据请求的错误处理器
 *
 * 异常情况下的处理：
 * - 如果是 HttpException：读取 errorBody（最多 8192 字节），获取请求信息（URL、Method、Body）
 * - 获取 x-tid（追踪 ID）
 * - 调用 ApiException.from(e) 和 toResponse() 转换错误
 * - 记录错误日志到 Logging
 */
suspend fun inStoreOngoingOrderSummaryApiErrorHandler(
    startTime: Long,
    endTime: Long,
    shopIds: List<String>,
): BaseModel<InStoreOngoingSummary> {
    val logger = ErrorReporter
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // The catch block returns early, so resp here is always a response the server actually sent
    // back.
    val resp: BaseModel<InStoreOngoingSummary> = try {
        val api = ReportNetSource.getReportApi(null)
        // Values are passed through unchecked under the keys start_time, end_time and
        // shop_id_list.
        val body = buildMap<String, Any> {
            put("start_time", startTime)
            put("end_time", endTime)
            put("shop_id_list", shopIds)
        }
        val result: BaseModel<InStoreOngoingSummary> = api.inStoreOngoingOrderSummary(body)
        // This reads the shared trace after a successful call, and the values are used only if the
        // code turns out nonzero.
        val info = RequestTrace.current
        requestUrl = info.url()
        requestMethod = info.method()
        requestBody = info.body()
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        // 提取请求信息（尝试从 HttpException 或 RequestTrace 获取）
        // HttpException: 可从 HTTP 响应中获取实际发送的请求信息（包括 Body）
        if (e is HttpException) {
            val httpResponse = e.response()
            val okHttpRequest = httpResponse?.raw()?.request
            // The request is taken from the raw HTTP response, so its URL and method are the ones
            // actually sent.
            requestUrl = okHttpRequest?.url?.toString()
            requestMethod = okHttpRequest?.method
            // 尝试读取请求 Body（超过 8192 字符时截断）
            requestBody = try {
                okHttpRequest?.body?.let { reqBody ->
                    val buffer = Buffer()
                    reqBody.writeTo(buffer)
                    val bodyString = buffer.readString(Charsets.UTF_8)
                    // For example, a 9000-character body is cut to 8192 characters and then gains
                    // the "...(truncated)" suffix. Shorter bodies are kept whole.
                    if (bodyString.length > 8192) {
                        bodyString.substring(0, 8192) + "...(truncated)"
                    } else {
                        bodyString
                    }
                }
            } catch (e: Exception) {
                null
            }
        }

        // 没有拿到 URL 时，整体改用 RequestTrace 中的请求信息
        if (requestUrl == null) {
            // Every non-HTTP exception lands here, since requestUrl is still null from its
            // declaration, and all three fields are replaced together.
            val info = RequestTrace.current
            requestUrl = info.url()
            requestMethod = info.method()
            requestBody = info.body()
        }

        var xTid: String? = null
        var httpMsg: String? = null            // 从错误响应体拿到的纯 msg
        if (e is HttpException) {
            // 关键：对比 token
            if (e.code() == 401) {
                val httpResponse = e.response()
                val okHttpRequest = httpResponse?.raw()?.request
                val realToken = okHttpRequest?.header("Authorization")
                    ?.removePrefix("Bearer ")        // 拿到请求时真正发出去的 token
                val currentToken = TokenCache.currentToken()
                // Both conditions must hold for the session to be cleared: an empty cached token,
                // or a 401 from a request sent with an older or missing token, only produces the
                // log below. The log masks each token to "***" plus its last four characters.
                if (realToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()  // 只有当前请求仍然持有最新 token 才踢
                } else {
                    // 打印日志（token 只记录末尾 4 位）
                    logger.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to realToken?.let { "***${it.takeLast(4)}" },
                            "currentToken" to if (currentToken.isEmpty()) "" else "***${currentToken.takeLast(4)}",
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to logger.stackTrace()
                        )
                    )
                }
            }
            // The header is read from the error response, and if missing, the phase 1 log uses
            // RequestTrace.current.xid() instead.
            xTid = e.response()?.headers()?.get("x-tid")
            // 关键1：从错误响应体里把纯字符串读出来（只读一次）
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { src ->
                    val buffer = Buffer()
                    // A known length is capped at 8192, and -1, meaning unknown, reads up to 8192.
                    // For example, a length of 50 reads 50 bytes and a length of 0 yields an empty
                    // string.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    val bytesToRead = if (contentLength >= 0) {
                        minOf(8192L, contentLength)
                    } else {
                        8192L
                    }
                    src.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (e: Exception) {
                // 忽略body读取失败
                null
            }
        }
        // The code and msg returned to the caller come from this conversion alone, not from
        // httpMsg.
        val api = ApiException.from(e)
        val resp = api.toResponse()

        // 准备日志数据
        @Suppress("RemoveExplicitTypeArguments")
        val logData = mapOf<String, Any?>(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to resp.code,
            "msg" to resp.msg,
            "httpMsg" to httpMsg,
            "type" to api.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xTid ?: RequestTrace.current.xid()),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to logger.stackTrace()
        )
        logger.report(
            "apiError", logData, upload = true
        )
        // This runs after the xid fallback above has read the trace, so clearing earlier would
        // lose that value.
        RequestTrace.current.clear()
        return resp
    }
    val info = RequestTrace.current
    // Only a zero code skips this branch, and in that case RequestTrace.current is left as it is.
    if (resp.code != 0) {
        // 这里是因为code != 0（错误），所以触发日志
        logger.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to resp.code,
                "msg" to resp.msg,
                "reason" to resp.reason,
                "data" to resp.data,
                "xid" to info.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to logger.stackTrace()
            ), upload = true
        )
        info.clear()
    }
    // resp is returned unchanged whether or not it was logged.
    return resp
}
