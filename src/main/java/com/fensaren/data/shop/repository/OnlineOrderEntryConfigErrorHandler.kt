/*
 * Fetches the online-order entry configuration for one shop and returns its BaseModel, reporting
 * failures instead of throwing them, except for coroutine cancellation. Thrown errors become
 * phase-1 reports and a BaseModel built by ApiException, with request details pulled from the
 * HttpException's raw request or, failing that, from RequestTrace. A returned model whose code is
 * not 0 becomes a phase-2 report and is passed through as is. A 401 resets the session through
 * SessionManager only when the failed request used the current token, and RequestTrace is cleared
 * after each report.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.shop.model.OnlineOrderEntryConfigModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import kotlin.text.Charsets
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import java.lang.Exception
import kotlin.coroutines.cancellation.CancellationException

/**
 * 商户线上下单入口配置请求统一错误上报。
 * 请求异常及 code != 0 的响应均视为错误并上报。
 */
private suspend fun ShopRepository.onlineOrderEntryConfigErrorHandler(shopId: String): BaseModel<OnlineOrderEntryConfigModel> {
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val resp = try {
        shopApi.getOnlineOrderEntryConfig(mapOf("shop_id" to shopId)).also {
            requestUrl = RequestTrace.url()
            requestMethod = RequestTrace.method()
            requestBody = RequestTrace.body()
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown before any logging, so the calling coroutine stops instead of
        // receiving an error model.
        if (e is CancellationException) throw e
        e.printStackTrace()
        val isHttpException = e is HttpException
        if (e is HttpException) {
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            try {
                // Caps the reported body at 8192 characters plus a "...(truncated)" marker; a
                // 9000-character body keeps its first 8192. Failures while reading it are ignored.
                request?.body?.let { rb -> val buf = Buffer(); rb.writeTo(buf); val fullBody = buf.readString(Charsets.UTF_8); requestBody = if (fullBody.length > 8192) fullBody.substring(0, 8192) + "...(truncated)" else fullBody }
            } catch (_: Exception) { }
        }
        // Reached with no URL for non-HTTP errors; the shared trace then supplies all three
        // fields.
        if (requestUrl == null) { requestUrl = RequestTrace.url(); requestMethod = RequestTrace.method(); requestBody = RequestTrace.body() }
        val xid: String?
        var httpMsg: String? = null

        if (e is HttpException) {
            if (e.code() == 401) {
                // The header's "Bearer " prefix is stripped so the value can be compared with the
                // cached token.
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // A mismatched or empty current token marks the 401 as belonging to a stale
                // request, so it is logged rather than ending the session.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            // 令牌只上报末 4 位
                            "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                            "currentToken" to "***" + currentToken.takeLast(4),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                }
            }
            // The x-tid header gives the trace id; when it is absent, the report falls back to
            // RequestTrace.xid().
            xid = e.response()?.headers()?.get("x-tid")
            // Bytes read = min(8192, contentLength), or 8192 when the length is unknown (-1); for
            // example, a 120-byte body reads 120. Errors give a null httpMsg.
            httpMsg = try { e.response()?.errorBody()?.source()?.use { source -> val buffer = Buffer(); val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L; val bytesToRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L; source.read(buffer, bytesToRead); buffer.readUtf8() } } catch (_: Exception) { null }
        } else {
            xid = null
        }

        val apiException = ApiException.from(e)
        // Returns from inside the catch, so the phase-2 check below only sees responses that
        // actually arrived.
        return apiException.toResponse().also {
            ErrorReporter.report(
                "apiError", mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to if (isHttpException) (e as HttpException).code() else "",
                    "code" to it.code,
                    "msg" to it.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: RequestTrace.xid()),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true
            )
            RequestTrace.clear()
        }
    }
    // Nonzero codes on a received response are reported along with its reason and data; resp is
    // returned either way.
    if (resp.code != 0) {
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to resp.code,
                "msg" to resp.msg,
                "reason" to resp.reason,
                "data" to resp.data,
                "xid" to RequestTrace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        RequestTrace.clear()
    }
    return resp
}
