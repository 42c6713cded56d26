/*
 * Calls orderApi.getSubOrderDetail and turns every result into a BaseModel the caller can use
 * without catching. When the call throws, the request details, the x-tid header and at most 8 KiB
 * of the error body are logged as phase 1, and ApiException builds the returned error model. A 401
 * whose Authorization token matches the cached current token also logs the session out. A response
 * with a non-zero code is logged as phase 2 and returned as it is. RequestTrace.current fills in
 * details the exception lacks and is cleared after every logged error.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.detail.PhoneSubOrderDetailModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * subOrderId and shopId are passed unchanged to orderApi.getSubOrderDetail; shopId may be null.
 */
internal suspend fun OrderRepository.subOrderDetailErrorHandler(
    subOrderId: String,
    shopId: String?,
): BaseModel<PhoneSubOrderDetailModel> {

    // These are shared by both log phases and are logged as an empty string when null.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null

    val resp: BaseModel<PhoneSubOrderDetailModel>
    try {
        // Any throw here skips straight to the catch block, which always returns, so resp is never
        // read unassigned.
        resp = orderApi.getSubOrderDetail(subOrderId, shopId)
        // Taken straight after the call, so the trace matches this response.
        val trace = RequestTrace.current
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        // Prefer the request details carried by the HTTP response
        if (e is HttpException) {
            // The raw request from the HTTP response comes first; a null anywhere in the chain
            // leaves requestUrl null for the trace fallback.
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = if (request != null) {
                try {
                    val body = request.body
                    if (body != null) {
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        val text = buffer.readString(Charsets.UTF_8)
                        // Example: 9000 characters become the first 8192 followed by
                        // "...(truncated)"; a failure while writing the body gives null.
                        if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                    } else null
                } catch (ignored: Exception) {
                    null
                }
            } else null
        } else {
            requestBody = null
        }
        // Runs for non-HTTP errors and for HTTP errors without a raw request, and it overwrites
        // the body too.
        if (requestUrl == null) {
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }

        // ★ 先从异常判断类型
        if (e is HttpException && e.code() == 401) {
            // With no header this is null, and null never matches the non-null current token.
            val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()

            // Both conditions are needed, so a 401 from a request sent with an older token, or
            // with none, is logged without logging out.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                // 真正来自当前会话的 401，登出
                SessionManager.onUnauthorized()
            } else {
                ErrorReporter.report("Exception", mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to maskToken(requestToken),
                    "currentToken" to maskToken(currentToken),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace(),
                ))
            }
        }

        // A present x-tid header is logged as the xid instead of the trace's own xid.
        val xTid: String? = if (e is HttpException) {
            e.response()?.headers()?.get("x-tid")
        } else null

        val responseBody: String? = if (e is HttpException) {
            try {
                val rb = e.response()?.errorBody()
                rb?.source()?.use { source ->
                    val buffer = Buffer()

                    // Example: a declared length of 500 reads at most 500 bytes; -1 (unknown)
                    // reads at most 8192.
                    val limit = rb.contentLength().let { if (it >= 0) minOf(8 * 1024L, it) else 8 * 1024L }
                    source.read(buffer, limit)
                    // A failed read only leaves httpMsg null; use closes the source either way.
                    buffer.readUtf8()
                }
            } catch (ignored: Exception) {
                null
            }
        } else null

        // errorResp, not the raw HTTP body, is what the caller receives.
        val apiEx = ApiException.from(e)
        val errorResp = apiEx.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResp.code,
                "msg" to errorResp.msg,
                "httpMsg" to responseBody,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        RequestTrace.current.clear()
        return errorResp
    }

    val trace = RequestTrace.current
    // Any code other than 0 counts as a business error and is logged with msg, reason and data;
    // the model is still returned.
    if (resp.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to resp.code,
                "msg" to resp.msg,
                "reason" to resp.reason,
                "data" to resp.data,
                "xid" to trace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        trace.clear()
    }
    return resp
}

// Keeps tokens out of the logs while still showing whether they are empty or differ
private fun maskToken(token: CharSequence?): String? =
    token?.let {
        // Example: a 12-character token logs as "***" plus its last 4 characters, 5 characters as
        // "***", and an empty token as "".
        when {
            it.isEmpty() -> ""
            it.length > 8 -> "***" + it.takeLast(4)
            else -> "***"
        }
    }
