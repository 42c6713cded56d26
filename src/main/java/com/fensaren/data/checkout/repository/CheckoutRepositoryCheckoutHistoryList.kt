/*
 * Fetches the checkout history list for one order and shop through checkoutApi, and hands back the
 * BaseModel as received when no exception occurs. On a thrown error it collects the request URL,
 * method and body, checks a 401 against the cached token, reports phase 1 and returns the model
 * built by ApiException. A normal response with a nonzero code is reported as phase 2.
 * RequestTrace.CurrentRequest is shared state that is read for request details and the xid, and is
 * cleared after each apiError report.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 获取结账历史列表
 * @param orderId 订单ID
 * @param shopId 门店ID
 */
suspend fun CheckoutRepository.checkoutHistoryList(
    orderId: String,
    shopId: String
): BaseModel<BaseListModel<CheckoutHistoryModel>> {
    // These are held outside the try so that the catch block and the later nonzero-code report
    // share the same request details.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val res = try {
        // The order and shop IDs go straight to checkoutApi, so there is no request map to build
        // here.
        val result = checkoutApi.getCheckoutHistoryList(orderId, shopId)
        val trace = RequestTrace.CurrentRequest
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
        result
    } catch (e: Throwable) {
        // CancellationException is let through so cancelling the caller's coroutine is not logged
        // or converted into an error result.
        if (e is CancellationException) throw e
        e.printStackTrace()
        val httpEx = e as? HttpException
        if (httpEx != null) {
            // The request attached to the failed response is preferred, because it is the one that
            // actually produced the error.
            val req = httpEx.response()?.raw()?.request
            requestUrl = req?.url?.toString()
            requestMethod = req?.method
            requestBody = req?.let {
                try {
                    it.body?.let { body ->
                        val buffer = okio.Buffer()
                        body.writeTo(buffer)
                        val raw = buffer.readString(Charsets.UTF_8)
                        // Bodies longer than 8192 characters are truncated, so 9000 characters
                        // become the first 8192 plus "...(truncated)".
                        if (raw.length > 8 * 1024) raw.substring(0, 8 * 1024) + "...(truncated)" else raw
                    }
                } catch (ignored: Exception) {
                    // Failing to serialize the body yields null, which is reported as an empty
                    // string.
                    null
                }
            }
        }
        // When no URL came from an HttpException, all three values are taken from the shared trace
        // instead.
        if (requestUrl == null) {
            val trace = RequestTrace.CurrentRequest
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }
        var xtid: String? = null
        var httpMsg: String? = null
        if (httpEx != null) {
            if (httpEx.code() == 401) {
                val requestAuth = httpEx.response()?.raw()?.request
                    ?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // A token mismatch, an absent header (null) or an empty cached token all land
                // here. Only a match with a non-empty cached token calls onUnauthorized.
                if (requestAuth != currentToken || currentToken.isEmpty()) {
                    // 收到了旧 token 的请求响应，忽略，不清除 token
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to ("收到旧请求或空请求的401，已忽略"),
                            "requestToken" to requestAuth?.let { "***" + it.takeLast(4) },
                            "currentToken" to ("***" + currentToken.takeLast(4)),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                } else {
                    SessionManager.onUnauthorized()
                }
            }
            // x-tid from the response headers takes priority over the trace's xid in the phase 1
            // report.
            xtid = httpEx.response()?.headers()?.get("x-tid")
            httpMsg = try {
                httpEx.response()?.errorBody()?.source()?.use { src ->
                    val buffer = okio.Buffer()
                    val contentLength = httpEx.response()?.errorBody()?.contentLength() ?: 0L
                    // At most 8192 bytes of the error body are read. An unknown length (-1) uses
                    // the full 8192, and a 120-byte body uses 120.
                    val bytesToRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    src.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (ignored: Exception) {
                null
            }
        }
        // ApiException.from decides the returned code and message. Its type name is also logged.
        val apiException = ApiException.from(e)
        val err = apiException.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (httpEx != null) httpEx.code() else ""),
                "code" to err.code,
                "msg" to err.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (
                    xtid ?: RequestTrace.CurrentRequest.xid()
                ),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // The trace is reset after the phase 1 report, before the error model returns.
        RequestTrace.CurrentRequest.clear()
        return err
    }
    val trace = RequestTrace.CurrentRequest
    // A nonzero code in a received response is only reported. The response is still returned as
    // is.
    if (res.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to res.code,
                "msg" to res.msg,
                "reason" to res.reason,
                "data" to res.data,
                "xid" to trace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        trace.clear()
    }
    return res
}
