/*
 * Fetches a sub-order's detail from orderApi and always hands back a BaseModel instead of
 * throwing. On any thrown error it gathers the request's URL, method and body, the x-tid header
 * and at most 8 KiB of the error body, and logs them as phase 1. It then returns the error model
 * built by ApiException; a 401 sent with the current cached token also ends the session through
 * SessionManager. A returned model whose code is not 0 is logged as phase 2 and passed through
 * unchanged. RequestTrace.current fills in request details the exception lacks and is cleared
 * after each logged error.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.detail_v2.OpenPriceListModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * orderId and shopId go straight to orderApi.getOpenPriceList; a null shopId is forwarded as is.
 */
internal suspend fun OrderRepository.openPriceListErrorHandler(
    orderId: String,
    shopId: String?,
): BaseModel<BaseListModel<OpenPriceListModel>> {

    // These three hold the request details for both log phases; a null is logged as an empty
    // string.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null

    val resp: BaseModel<BaseListModel<OpenPriceListModel>>
    try {
        // resp is only assigned here, and the catch block always returns, so the phase-2 code
        // below runs only after a successful call.
        resp = orderApi.getOpenPriceList(orderId, shopId)
        // Read right after the call, so the trace's details go with this response.
        val trace = RequestTrace.current
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        // Prefer the request details carried by the HTTP response
        if (e is HttpException) {
            // Details come from the raw request attached to the HTTP response; if any link in this
            // chain is null, requestUrl stays null and the trace fallback below is used.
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
                        // Example: a 10000-character body is logged as its first 8192 characters
                        // followed by "...(truncated)"; a body that throws while being written
                        // gives null.
                        if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                    } else null
                } catch (ignored: Exception) {
                    null
                }
            } else null
        } else {
            requestBody = null
        }
        // This covers non-HTTP failures and HTTP failures with no raw request, and it replaces all
        // three values, including any body set above.
        if (requestUrl == null) {
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }

        // ★ 先从异常判断类型
        if (e is HttpException && e.code() == 401) {
            // A missing header gives null, which never equals the non-null cached token, so such a
            // 401 goes to the logging branch.
            val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()

            // Logout needs a match and a non-empty token; a 401 from a request sent with an older
            // token, or with none, is only logged, so the current session is kept.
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

        // When present, the x-tid response header is logged as the xid in place of the trace's own
        // xid.
        val xTid: String? = if (e is HttpException) {
            e.response()?.headers()?.get("x-tid")
        } else null

        val responseBody: String? = if (e is HttpException) {
            try {
                val rb = e.response()?.errorBody()
                rb?.source()?.use { source ->
                    val buffer = Buffer()

                    // Example: a known length of 300 reads at most 300 bytes; an unknown length
                    // (-1) reads at most 8192.
                    val limit = rb.contentLength().let { if (it >= 0) minOf(8 * 1024L, it) else 8 * 1024L }
                    source.read(buffer, limit)
                    // use closes the source afterwards; any read failure only leaves httpMsg null
                    // in the log.
                    buffer.readUtf8()
                }
            } catch (ignored: Exception) {
                null
            }
        } else null

        // The caller gets errorResp, so its code and msg come from ApiException, not from the HTTP
        // body read above.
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
    // Code 0 counts as success and returns without logging or clearing the trace; any other code
    // is logged with the model's msg, reason and data.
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
        // Example: a 20-character token logs as "***" plus its last 4 characters, a 1 to 8
        // character token as "***", and null stays null.
        when {
            it.isEmpty() -> ""
            it.length > 8 -> "***" + it.takeLast(4)
            else -> "***"
        }
    }
