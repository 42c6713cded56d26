/*
 * Loads an order's detail from either the table-order or the parent-order endpoint and always
 * hands back a BaseModel, never an exception. A non-zero code in the reply is logged as phase 2
 * using the request recorded in RequestTrace and then returned as is. A Throwable is logged as
 * phase 1, with request data, the x-tid header and a capped error body, and converted by
 * ApiException. A 401 carrying the current cached token clears the session, while other 401s are
 * only logged. RequestTrace is reset once each failure has been logged.
 */
package com.fensaren.data.order.repository

import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException

/**
 * The isTableOrder flag picks the endpoint, and both replies share the OrderDetailModel type, so
 * every later step is the same for either kind.
 */
suspend fun OrderRepository.orderDetail(
    orderId: String,
    shopId: String,
    isTableOrder: Boolean
): BaseModel<OrderDetailModel> {
    return try {
        val response = if (isTableOrder){
            orderApi.getTableOrderDetail(orderId, shopId)
        }else{
            orderApi.getParentOrderDetail(orderId, shopId)
        }
        // RequestTrace is read straight after the call, so it holds the request just sent; null
        // fields are logged as "".
        val requestinfo = RequestTrace
        val requestUrl = requestinfo.url()
        val requestMethod = requestinfo.method()
        val requestBody = requestinfo.body()
        // Any code other than 0 is a server-side failure that is logged, but the reply is still
        // returned without change.
        if (response.code != 0) {
            ErrorReporter.logEvent(
                "apiError",
                mapOf(
                    "phase" to 2,  //2 请求成功，code不为0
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
            // The reset follows the log, so the xid recorded above belongs to this request.
            requestinfo.clear()
        }
        response
    } catch (e: Throwable) {        //拦截网络异常，统一转换为 Response 返回，避免崩溃
        if (e is kotlin.coroutines.cancellation.CancellationException) throw e
        e.printStackTrace()
        // The HTTP request attached to the failure is the first source; RequestTrace fills in when
        // the URL is still null.
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        if (e is HttpException) {
            val httpRequest = e.response()?.raw()?.request
            requestUrl = httpRequest?.url?.toString()
            requestMethod = httpRequest?.method

            // The body is serialized into a new buffer and capped; e.g. 9000 characters become the
            // first 8192 followed by "...(truncated)". A failure while writing yields null.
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
        // This covers every non-HTTP throwable and any HTTP failure whose raw request has no URL.
        if (requestUrl == null) {
            val requestinfo = RequestTrace
            requestUrl = requestinfo.url()
            requestMethod = requestinfo.method()
            requestBody = requestinfo.body()
        }
        val (xid, httpMessage) = if (e is HttpException) {
            // Stripping "Bearer " from "Bearer xyz789" leaves "xyz789". The session is cleared
            // only if this equals the cached token and that token is not empty, so a request
            // without a header, or one sent before a token change, does not log the user out.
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
            // The error body is read up to 8192 bytes: a declared length of 500 reads up to 500,
            // 50000 reads up to 8192, and -1 (unknown) reads up to 8192. An exception gives a null
            // message.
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
            // A missing x-tid header leaves xid null, and the log then uses RequestTrace.xid().
            Pair(e.response()?.headers()?.get("x-tid"), httpMsg)
        } else {            //非HTTP异常，尝试从 RequestInfo 获取 xid
            Pair(null, null)
        }
        // The converted error provides both the returned response and the code, msg and type
        // written to the log.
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
        // The trace is reset only after the phase 1 event has read its xid.
        RequestTrace.current.clear()
        resp
    }
}
