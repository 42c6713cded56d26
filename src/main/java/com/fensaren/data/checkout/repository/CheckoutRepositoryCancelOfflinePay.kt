/*
 * Cancels an offline payment by sending the record ID, shop ID and reason through ghlPayApi, and
 * returns the server's BaseModel unchanged when nothing is thrown. A thrown error first has its
 * request URL, method and body collected, then a 401 may end the session, and the failure is
 * reported as phase 1 and turned into an error BaseModel by ApiException. A normal response with a
 * nonzero code is reported as phase 2. The shared RequestTrace.CurrentRequest is cleared after
 * each apiError report.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 取消线下支付
 * @param paymentRecordId 支付下单ID
 * @param shopId 门店ID
 * @param reason 作废原因
 */
suspend fun CheckoutRepository.cancelOfflinePay(
    paymentRecordId: String,
    shopId: String,
    reason: String
): BaseModel<Any?> {
    // These are declared outside the try so that both the catch block and the nonzero-code report
    // after it can include the request details.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val res = try {
        val result = ghlPayApi.cancelOfflinePay(
            mapOf<String, Any?>(
                "payment_record_id" to paymentRecordId,
                "shop_id" to shopId,
                "reason" to reason
            )
        )
        // Request details are captured on success only so the phase 2 report below can use them.
        val trace = RequestTrace.CurrentRequest
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
        result
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine stops, instead of being turned into an error
        // response and reported.
        if (e is CancellationException) throw e
        e.printStackTrace()
        val httpEx = e as? HttpException
        if (httpEx != null) {
            // The failed response's own raw request is used first, with the shared trace as the
            // fallback.
            val req = httpEx.response()?.raw()?.request
            requestUrl = req?.url?.toString()
            requestMethod = req?.method
            requestBody = req?.let {
                try {
                    it.body?.let { body ->
                        val buffer = okio.Buffer()
                        body.writeTo(buffer)
                        val raw = buffer.readString(Charsets.UTF_8)
                        // The logged body is capped at 8 * 1024 = 8192 characters, so a
                        // 10000-character body becomes its first 8192 characters plus the
                        // truncation marker.
                        if (raw.length > 8 * 1024) raw.substring(0, 8 * 1024) + "...(truncated)" else raw
                    }
                } catch (ignored: Exception) {
                    // A body that cannot be written or decoded becomes null, which is logged as an
                    // empty string, so the error path does not fail.
                    null
                }
            }
        }
        // Non-HTTP failures, or HTTP failures without a raw request, fall back to the shared
        // trace.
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
                // A missing Authorization header gives null, which never equals the cached token,
                // so it also goes to the ignore branch. Both tokens are logged masked to their
                // last four characters.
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
                    // Only a 401 that carried the current, non-empty token reaches the session
                    // handler.
                    SessionManager.onUnauthorized()
                }
            }
            // The server's x-tid header, when present, replaces the trace's xid in the report.
            xtid = httpEx.response()?.headers()?.get("x-tid")
            httpMsg = try {
                httpEx.response()?.errorBody()?.source()?.use { src ->
                    val buffer = okio.Buffer()
                    val contentLength = httpEx.response()?.errorBody()?.contentLength() ?: 0L
                    // An unknown length (-1) reads up to 8192 bytes, and a 300-byte body reads
                    // 300. The use block closes the source afterwards.
                    val bytesToRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    src.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (ignored: Exception) {
                null
            }
        }
        // The throwable is converted into the error model returned to the caller.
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
        // The shared trace is cleared after reporting, just before the error is returned.
        RequestTrace.CurrentRequest.clear()
        return err
    }
    val trace = RequestTrace.CurrentRequest
    // A call that completed can still carry a nonzero business code. It is reported as phase 2 but
    // returned to the caller unchanged.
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
