/*
 * Sends one dish's open price and optional weight through OrderApi.updateDishesOpenPrice and
 * always hands back a BaseModel, rethrowing only coroutine cancellation. A reply is returned
 * unchanged, but is first reported through ErrorReporter when its code is not 0. On a thrown
 * failure it gathers the request URL, method and body, from the HTTP exception's raw request or
 * else from RequestTrace.CurrentRequest. It then handles a 401, reads part of the error body and
 * converts the throwable into a response via ApiException. RequestTrace is cleared after each
 * report that is uploaded.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.order.request.OrderApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * updateDishesOpenPrice 的错误处理包装
 */
suspend fun updateDishesOpenPriceWithErrorHandler(
    api: OrderApi,
    shopId: String,
    orderId: String,
    dishId: String,
    openPrice: Long?,
    weight: Double?
): BaseModel<Any> {
    var apiDataUrl: String? = null
    var apiDataMethod: String? = null
    var apiDataBody: String? = null

    val trace = RequestTrace.CurrentRequest
    var response: BaseModel<Any>? = null
    var exception: Throwable? = null
    try {
        // Build params map
        val params = mutableMapOf<String, Any>(
            "shop_id" to shopId,
            "order_id" to orderId,
            "dishes_item_id" to dishId
        )
        // Null optional values are left out of the map entirely rather than sent as null entries.
        if (openPrice != null) params["open_price"] = openPrice
        if (weight != null) params["weight"] = weight

        // Any throwable from the call, HTTP errors included, is caught into exception, so the rest
        // of the function decides the result.
        response = api.updateDishesOpenPrice(params)
        // Record request details BEFORE clearing
        apiDataUrl = trace.url()
        apiDataMethod = trace.method()
        apiDataBody = trace.body()
    } catch (e: Throwable) {
        // Rethrowing keeps coroutine cancellation propagating instead of turning a cancelled call
        // into an error response.
        if (e is CancellationException) throw e
        exception = e
    }

    if (exception == null) {
        // Non-null here because reaching this branch means the call returned without throwing.
        val resp = response!!
        // A non-zero code in a returned reply is reported as phase 2, yet the reply itself is
        // still returned to the caller as is.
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
                    "requestUrl" to (apiDataUrl ?: ""),
                    "requestMethod" to (apiDataMethod ?: ""),
                    "requestBody" to (apiDataBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            trace.clear()
        }
        return resp
    }

    val e = exception
    e.printStackTrace()
    // Kept so the phase 1 report can carry the HTTP status code.
    var errFromHttpException = e is HttpException

    // Capture request info on error — FIRST before any fallback
    if (e is HttpException) {
        val rawReq = e.response()?.raw()?.request
        apiDataUrl = rawReq?.url?.toString()
        apiDataMethod = rawReq?.method
        // The body is written into an okio Buffer and decoded as UTF-8; a 10000-char body is
        // logged as its first 8192 chars plus "...(truncated)", and any write error gives null.
        apiDataBody = rawReq?.body?.let { body ->
            try {
                val buf = Buffer()
                body.writeTo(buf)
                val str = buf.readString(Charsets.UTF_8)
                if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
            } catch (ignored: Exception) { null }
        }
    }
    // Fallback
    if (apiDataUrl == null) {
        // Reached when the failure is not an HttpException or its raw request gave no URL.
        apiDataUrl = trace.url()
        apiDataMethod = trace.method()
        apiDataBody = trace.body()
    }

    // The session is ended only when the rejected request carried the token that is current now
    // and non-empty; a 401 for a request sent with another or no token is only logged.
    if (e is HttpException && e.code() == 401) {
        val rawReq401 = e.response()?.raw()?.request
        val requestToken = rawReq401
            ?.header("Authorization")
            ?.removePrefix("Bearer ")
        val currentToken = SessionCache.userToken
        if (requestToken == currentToken && currentToken.isNotEmpty()) {
            SessionManager.onUnauthorized()
        } else {
            // Tokens are masked to four characters, so "abcdef" is logged as "abcd***", and an
            // empty token stays empty.
            ErrorReporter.report(
                "Exception",
                mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to requestToken?.let { if (it.isEmpty()) it else it.take(4) + "***" },
                    "currentToken" to (if (currentToken.isEmpty()) currentToken else currentToken.take(4) + "***"),
                    "requestUrl" to (apiDataUrl ?: ""),
                    "requestMethod" to (apiDataMethod ?: ""),
                    "requestBody" to (apiDataBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace()
                )
            )
        }
    }

    var httpXTid: String? = null
    var httpErrorBodyString: String? = null

    if (e is HttpException) {
        val errorResp = e.response()
        // When present, this header replaces trace.xid() as the xid in the phase 1 report.
        httpXTid = errorResp?.headers()?.get("x-tid")
        httpErrorBodyString = try {
            errorResp?.errorBody()?.source()?.use { src ->
                val buffer = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // At most 8192 bytes are read: a declared length of 500 reads up to 500, and an
                // unknown length of -1 reads up to 8192.
                src.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                buffer.readUtf8()
            }
        } catch (ignored: Exception) {
            // A failed read only leaves httpMsg null in the report; the conversion below still
            // runs.
            null
        }
    }

    // Every failure but a cancellation is turned into a response, so this function returns instead
    // of throwing.
    val ex = ApiException.from(e)
    val resp = ex.toResponse()
    // Phase 1 marks a thrown failure, while phase 2 above marks a non-zero code in a returned
    // reply.
    ErrorReporter.report(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (errFromHttpException) (e as HttpException).code() else "",
            "code" to resp.code,
            "msg" to resp.msg,
            "httpMsg" to httpErrorBodyString,
            "type" to ex.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (httpXTid ?: trace.xid()),
            "requestUrl" to (apiDataUrl ?: ""),
            "requestMethod" to (apiDataMethod ?: ""),
            "requestBody" to (apiDataBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ),
        upload = true
    )
    // The trace is cleared only after the report has read its xid and the fallback request fields.
    trace.clear()
    return resp
}
