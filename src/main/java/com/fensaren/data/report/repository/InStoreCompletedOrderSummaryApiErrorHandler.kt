/*
 * Requests the in-store completed-order summary for a list of shops and a time window, and always
 * returns a BaseModel except on cancellation, because a thrown error is converted into one instead
 * of propagating. The request URL, method and body are held in locals so both log phases can
 * report them. On success they come from the shared RequestTrace.current, and on error from the
 * failed HTTP request, with RequestTrace.current as the fallback. Phase 1 logs thrown errors,
 * phase 2 logs a nonzero code, and each uploads its log and then clears RequestTrace.current.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.InStoreCompletedOrderSummary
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
 * 门店已完结订单汇总数据请求的错误处理器
 *
 * 异常情况下的处理：
 * - 如果是 HttpException：读取 errorBody（最多 8192 字节），获取请求信息（URL、Method、Body）
 * - 获取 x-tid（追踪 ID）
 * - 调用 ApiException.from(e) 和 toResponse() 转换错误
 * - 记录错误日志到 Logging
 */
suspend fun inStoreCompletedOrderSummaryApiErrorHandler(
    startTime: Long,
    endTime: Long,
    shopIds: List<String>,
): BaseModel<InStoreCompletedOrderSummary> {
    val logger = ErrorReporter
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // Only the success path yields a value here, because the catch block returns its own converted
    // response, so the code after this try only ever sees a parsed server response.
    val resp: BaseModel<InStoreCompletedOrderSummary> = try {
        val api = ReportNetSource.getReportApi(null)
        // The times and shop IDs go into the body exactly as given, with no range check, so an
        // empty shopIds list is sent as an empty shop_id_list.
        val body = buildMap<String, Any> {
            put("start_time", startTime)
            put("end_time", endTime)
            put("shop_id_list", shopIds)
        }
        val result: BaseModel<InStoreCompletedOrderSummary> = api.inStoreCompletedOrderSummary(body)
        // The request details are read after the call returns, only so that phase 2 logging can
        // include them.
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
            requestUrl = okHttpRequest?.url?.toString()
            requestMethod = okHttpRequest?.method
            // 尝试读取请求 Body（超过 8192 字符时截断）
            requestBody = try {
                okHttpRequest?.body?.let { reqBody ->
                    val buffer = Buffer()
                    reqBody.writeTo(buffer)
                    val bodyString = buffer.readString(Charsets.UTF_8)
                    // Length counts UTF-16 characters, not bytes, so a 10000-character body
                    // becomes its first 8192 characters plus the "...(truncated)" marker, 8206
                    // characters in all.
                    if (bodyString.length > 8192) {
                        bodyString.substring(0, 8192) + "...(truncated)"
                    } else {
                        bodyString
                    }
                }
            } catch (e: Exception) {
                // Any failure while writing the body out leaves requestBody null, which the logs
                // record as an empty string.
                null
            }
        }

        // 没有拿到 URL 时，整体改用 RequestTrace 中的请求信息
        if (requestUrl == null) {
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
                    ?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // A request without an Authorization header gives a null realToken, which never
                // equals the non-null currentToken, so such a 401 is only logged and the session
                // is kept.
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
            // This x-tid header is preferred as the logged xid, and when it is absent the log
            // falls back to RequestTrace.current.xid().
            xTid = e.response()?.headers()?.get("x-tid")
            // 关键1：从错误响应体里把纯字符串读出来（只读一次）
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { src ->
                    val buffer = Buffer()
                    // contentLength is -1 when the size is unknown, and up to 8192 bytes are read
                    // in that case. For example, a 300-byte body reads 300 bytes and a 20000-byte
                    // body reads only 8192. One read may also return fewer bytes than asked.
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
                null
            }
        }
        // The returned model comes entirely from toResponse, while httpMsg and the request details
        // only go to the log.
        val api = ApiException.from(e)
        val resp = api.toResponse()

        // 记录详细的错误日志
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
        RequestTrace.current.clear()
        return resp
    }
    val info = RequestTrace.current
    // Code 0 counts as success, so it is neither logged nor cleared from RequestTrace.current. Any
    // other code is logged together with the server's reason and data.
    if (resp.code != 0) {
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
    return resp
}
