/*
 * Asks the order API to cancel sub-orders of one order and always returns a BaseModel except on
 * cancellation, converting any other thrown error into ApiException's error model rather than
 * rethrowing. When the call throws, it recovers the request URL, method and body from the
 * HttpException's raw request or from RequestTrace. It clears the session on a 401 only if the
 * rejected token is the current one, reads at most 8192 bytes of error body and logs it all as
 * phase 1. A returned model whose code is not 0 is logged as phase 2, and RequestTrace is cleared
 * after either log.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

// Keeps only the token's tail so logs never hold a usable credential.
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length > 8) "***" + it.takeLast(4) else "*".repeat(it.length) }

internal suspend fun OrderRepository.subOrderCancelAllWithErrorHandling(shopId: String, orderId: String, subOrderList: List<*>): BaseModel<Any> {
    val reqInfo = RequestTrace
    val log = ErrorReporter
    var url: String? = null
    var method: String? = null
    var requestBody: String? = null
    val m = try {
        // The three arguments travel in one map under shop_id, order_id and sub_order_ids;
        // subOrderList is passed as the list itself.
        val params = mapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
            "sub_order_ids" to subOrderList,
        )
        val result = orderApi.subOrderCancelAll(params)
        // RequestTrace is read right after a successful call, giving the details that the phase 2
        // log reports.
        url = reqInfo.url()
        method = reqInfo.method()
        requestBody = reqInfo.body()
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        val httpEx = e as? HttpException

        // 预提取请求信息
        requestBody = null
        httpEx?.let {
            val request = it.response()?.raw()?.request
            url = request?.url?.toString()
            method = request?.method
            requestBody = request?.body?.let { body ->
                try {
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    // Request bodies longer than 8192 characters are cut, so 9000 characters
                    // become the first 8192 plus "...(truncated)"; any write failure yields null.
                    buffer.readString(Charsets.UTF_8).let { bodyStr ->
                        if (bodyStr.length > 8192) bodyStr.substring(0, 8192) + "...(truncated)" else bodyStr
                    }
                } catch (ignore: Exception) {
                    null
                }
            }
        }
        // A non-HTTP error, or an HTTP error whose request had no URL, takes URL, method and body
        // all from RequestTrace.
        if (url == null) {
            url = reqInfo.url()
            method = reqInfo.method()
            requestBody = reqInfo.body()
        }
        // 401 处理
        run {
            httpEx?.takeIf { it.code() == 401 }?.let {
                val rawReq = it.response()?.raw()?.request
                // The header's "Bearer " prefix is removed so the sent token can be compared with
                // TokenCache; a missing header gives null, which never equals the current token,
                // so that 401 is only logged.
                val token = rawReq?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                if (token == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    log.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(token),
                            "currentToken" to maskToken(currentToken),
                            "requestUrl" to (url ?: ""),
                            "requestMethod" to (method ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to log.stackTrace(),
                        ),
                    )
                }
            }
        }
        // 提取 HTTP 错误响应信息
        var httpXid: String? = null
        var httpMsg: String? = null
        httpEx?.let {
            // An x-tid response header, if present, replaces the xid from RequestTrace in the
            // phase 1 log.
            httpXid = it.response()?.headers()?.get("x-tid")
            httpMsg = try {
                val body = it.response()?.errorBody()
                if (body == null) null else {
                    body.source().use { source ->
                        val buffer = Buffer()
                        val contentLength = body.contentLength()
                        // An unknown length (-1) requests 8192 bytes, 120 requests 120, and 50000
                        // is capped at 8192; one read may return fewer.
                        val byteCount = if (contentLength >= 0) contentLength.coerceAtMost(8192L) else 8192L
                        source.read(buffer, byteCount)
                        buffer.readUtf8()
                    }
                }
            } catch (ignore: Exception) {
                null
            }
        }
        val apiEx = ApiException.from(e)
        val errorModel = apiEx.toResponse()
        // The cause's simple class name is logged, or the text "null" when the throwable has no
        // cause.
        val causeCls = e.cause?.javaClass?.simpleName ?: "null"
        log.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (httpEx?.code() ?: ""),
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to causeCls,
                "xid" to (httpXid ?: reqInfo.xid()),
                "requestUrl" to (url ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to log.stackTrace(),
            ), upload = true
        )
        reqInfo.clear()
        return errorModel
    }
    // Code 0 is the only success value; any other code is logged with the server's reason and
    // data, and the model is returned as is.
    if (m.code != 0) {
        log.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to m.code,
                "msg" to m.msg,
                "reason" to m.reason,
                "data" to m.data,
                "xid" to reqInfo.xid(),
                "requestUrl" to (url ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to log.stackTrace(),
            ), upload = true
        )
        reqInfo.clear()
    }
    return m
}
