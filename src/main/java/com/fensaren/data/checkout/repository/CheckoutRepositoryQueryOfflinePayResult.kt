/*
 * Asks ghlPayApi for the result of an offline payment by payment record id and shop, and turns
 * each outcome other than a cancellation into a BaseModel the caller can inspect. Request details
 * are captured for logging, a thrown error is converted by ApiException and logged as phase 1, and
 * a non-zero response code is logged as phase 2. Only a 401 whose bearer token matches the current
 * non-empty token ends the session.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.data.checkout.model.QueryOfflinePayResultModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * A Throwable from the query other than a cancellation is returned as a response built from it,
 * not rethrown.
 */
internal suspend fun CheckoutRepository.queryOfflinePayResultRequest(
    paymentRecordId: String,
    shopId: String
): BaseModel<QueryOfflinePayResultModel> {
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response = try {
        val result = ghlPayApi.queryOfflinePayResult(
            mapOf(
                "payment_record_id" to paymentRecordId,
                "shop_id" to shopId
            )
        )

        // Kept in locals so the phase 2 log can still use them after the try block ends.
        requestUrl = RequestTrace.current.url()
        requestMethod = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()

        result
    } catch (error: Throwable) {
        if (error is CancellationException) throw error
        error.printStackTrace()

        // 更新请求详情（从 HttpException 获取）
        if (error is retrofit2.HttpException) {
            val appReq = error.response()?.raw()?.request
            // Taken from the raw request behind the HTTP error; if the response or request is
            // missing these remain null and the RequestTrace fallback below fills them.
            requestUrl = appReq?.url?.toString()
            requestMethod = appReq?.method
            requestBody = try {
                val reqBody = appReq?.body
                if (reqBody != null) {
                    val buffer = okio.Buffer()
                    reqBody.writeTo(buffer)
                    val str = buffer.readString(Charsets.UTF_8)
                    // Example: a 9000-character body is logged as its first 8192 characters
                    // followed by ...(truncated); shorter bodies are logged whole.
                    if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                } else null
            } catch (e: Exception) {
                null
            }
        }

        // requestUrl 仍为空时，改用 RequestTrace 记录的请求详情
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }

        // 提取 HTTP 401 异常中的 Authorization Token
        val (errorXid, httpMsg) = if (error is retrofit2.HttpException) {
            if (error.code() == 401) {
                val requestAuth = error.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // Comparing tokens keeps a late 401 from a request sent before the token changed
                // from logging out the newer session; an empty current token never triggers
                // logout.
                if (requestAuth == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestAuth?.takeLast(6),
                            "currentToken" to currentToken.takeLast(6),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            val xid = error.response()?.headers()?.get("x-tid")
            val msg = try {
                error.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val contentLength = error.response()?.errorBody()?.contentLength() ?: 0L
                    // 未知长度（负数）时最多读取 8192 字节
                    source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (e: Exception) { null }
            Pair(xid, msg)
        } else Pair(null, null)

        // Non-HTTP errors such as I/O failures reach here too, with errorXid and httpMsg both
        // null.
        val failure = ApiException.from(error)
        val response = failure.toResponse()

        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to error.javaClass.simpleName,
                "e.code" to (if (error is retrofit2.HttpException) (error as retrofit2.HttpException).code() else ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to failure.type.name,
                "cause" to (error.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (errorXid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )

        // Cleared only after the log above has read the trace.
        RequestTrace.clear()

        return response
    }

    // Phase 2 covers a completed query whose code is not 0; the response is still returned
    // unchanged to the caller.
    if (response.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.clear()
    }

    return response
}
