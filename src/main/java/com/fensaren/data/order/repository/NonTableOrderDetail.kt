/*
 * Fetches one order's detail and always returns a BaseModel instead of throwing. A reply whose
 * code is not 0 is returned unchanged, after a phase 2 "apiError" log built from the request data
 * held in RequestTrace. Any Throwable becomes a response through ApiException, and is logged as
 * phase 1 with the request URL, method, body, x-tid header and up to 8 KB of the error body. A 401
 * whose bearer token matches the cached token clears the session. RequestTrace is reset after each
 * logged failure.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException

/**
 * Callers get either the server reply or the converted error, so they must check the code rather
 * than catch exceptions.
 */
suspend fun OrderRepository.nonTableOrderDetail(
    orderId: String,
    shopId: String
): BaseModel<PhoneParentOrderDetailModel> {
    return try {
        val response = orderApi.getNonTableOrderDetail(orderId, shopId)
        // RequestTrace is read right after the call returns, so it describes the request just
        // made; a null url, method or body is logged as an empty string.
        val requestinfo = RequestTrace
        val requestUrl = requestinfo.url()
        val requestMethod = requestinfo.method()
        val requestBody = requestinfo.body()
        // Only code 0 counts as success and skips logging; a failing reply is still returned to
        // the caller as is.
        if (response.code != 0) {
            ErrorReporter.logEvent(
                "apiError",
                mapOf(
                    "phase" to 2,  // 2 请求成功，code不为0
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to requestinfo.xid(),
                    "requestUrl" to requestUrl.orEmpty(),
                    "requestMethod" to requestMethod.orEmpty(),
                    "requestBody" to requestBody.orEmpty(),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // The reset comes after the log map has read xid, so the event carries this request's
            // trace.
            requestinfo.clear()
        }
        response
    } catch (e: Throwable) {        //拦截网络异常，统一转换为 Response 返回，避免崩溃
        e.printStackTrace()
        // These three start null and are filled from the failed HTTP request first, then from
        // RequestTrace.
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        if (e is HttpException) {
            val httpRequest = e.response()?.raw()?.request
            requestUrl = httpRequest?.url?.toString()
            requestMethod = httpRequest?.method

            // The request body is written into a fresh buffer; e.g. a 10000-character body is
            // logged as its first 8192 characters plus "...(truncated)". A body that fails to
            // write gives null.
            requestBody = httpRequest?.body?.let { body ->
                try {
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val content = buffer.readString(Charsets.UTF_8)
                    if (content.length > 8192)
                        content.substring(0, 8192) + "...(truncated)"
                    else
                        content
                } catch (ignored: Exception) {
                    null
                }
            }
        }
        // Non-HTTP throwables, or an HTTP failure with no request URL, take all three fields from
        // RequestTrace.
        if (requestUrl == null) {
            val requestinfo = RequestTrace
            requestUrl = requestinfo.url()
            requestMethod = requestinfo.method()
            requestBody = requestinfo.body()
        }
        val (xid, httpMessage) = if (e is HttpException) {
            // The token is the Authorization header minus "Bearer "; e.g. "Bearer abc123" gives
            // "abc123". The session is cleared only when this equals a non-empty cached token, so
            // a missing header or an old token only logs.
            if (e.code() == 401) {
                val httpRequest = e.response()?.raw()?.request
                val request = httpRequest?.header("Authorization")?.removePrefix("Bearer ")
                val current = TokenCache.currentToken()
                if (request == current && current.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {                    //收到旧请求或空请求的401，已忽略
                    //不需要触发登出，只记录日志即可
                    ErrorReporter.logEvent(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            // only a masked tail of each token is logged
                            "requestToken" to request?.let { "***" + it.takeLast(4) },
                            "currentToken" to current.let { "***" + it.takeLast(4) },
                            "requestUrl" to requestUrl.orEmpty(),
                            "requestMethod" to requestMethod.orEmpty(),
                            "requestBody" to requestBody.orEmpty(),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                }
            }
            // At most 8192 bytes of the error body are read as UTF-8: a declared length of 300
            // reads up to 300, 20000 reads up to 8192, and an unknown length (-1) reads up to
            // 8192. Any read failure leaves httpMsg null.
            val httpMsg = try {
                e.response()?.errorBody()?.source()?.use { peekSource ->
                    val clone = okio.Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    val maxReadLength = 1024 * 8L
                    val readLength = if (contentLength >= 0) {
                        minOf(maxReadLength, contentLength)
                    } else {
                        maxReadLength
                    }
                    peekSource.read(clone, readLength)
                    clone.readUtf8()
                }
            } catch (ignored: Exception) {
                null
            }
            // The xid comes from the x-tid response header when present; otherwise the log falls
            // back to RequestTrace.xid().
            Pair(e.response()?.headers()?.get("x-tid"), httpMsg)
        } else {            //非HTTP异常，尝试从 RequestInfo 获取 xid
            Pair(null, null)
        }
        // The response built here is what the caller receives, so the logged code and msg match
        // it.
        val err = ApiException.from(e)
        val resp = err.toResponse()
        ErrorReporter.logEvent(
            "apiError",
            mapOf(
                "phase" to 1,  //   1 请求失败，网络异常或解析异常
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to httpMessage,
                "type" to err.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.xid()),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to requestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        // Reset only after the phase 1 log has read the trace's xid.
        RequestTrace.current.clear()
        resp
    }
}
