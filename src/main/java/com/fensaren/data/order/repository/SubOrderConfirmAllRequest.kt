/*
 * Sends a request confirming a list of sub-orders of one order in one shop, and always hands back
 * a BaseModel rather than throwing. A returned model with a non-zero code is logged as phase 2 and
 * passed through. A thrown error is converted by ApiException.from into an error model and logged
 * as phase 1. Request details for the log are taken from the HTTP exception first and from
 * RequestTrace.current second, and the trace is cleared after either log. A 401 triggers logout only
 * if the failing request's bearer token still matches the cached one.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 全部确认子订单 API 调用
 */
suspend fun OrderRepository.subOrderConfirmAllRequest(
    shopId: String,
    orderId: String,
    subOrderList: List<String>,
) : BaseModel<Any> {
    // 请求成功后读取的请求信息，异常时沿用
    var httpReqUrl: String? = null
    var httpReqMethod: String? = null
    return try {
        // sub_order_ids is sent as the list itself, so an empty list is passed through as is.
        val response : BaseModel<Any> = orderApi.subOrderConfirmAll(mapOf(
            "shop_id" to shopId,
            "order_id" to orderId,
            "sub_order_ids" to subOrderList,
        ))
        // Read only after the call succeeded; if the code below throws, the catch block keeps
        // these URL and method values.
        val rt = RequestTrace.current
        httpReqUrl = rt.url()
        httpReqMethod = rt.method()
        val requestBody = rt.body()
        // Code 0 is the only success value; anything else is logged, yet the caller still receives
        // the server's model.
        if (response.code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to rt.xid(),
                    "requestUrl" to (httpReqUrl ?: ""),
                    "requestMethod" to (httpReqMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true
            )
            rt.clear()
        }
        response
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        val rt = RequestTrace.current
        e.printStackTrace()
        // 从异常本身提取请求信息
        var httpBody: String? = null
        if (e is HttpException) {
            val req = e.response()?.raw()?.request
            httpReqUrl = req?.url?.toString()
            httpReqMethod = req?.method
            try {
                val body = req?.body
                if (body != null) {
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    // Caps the logged request body at 8192 characters, adding "...(truncated)"
                    // beyond that; failures reading the body are ignored.
                    httpBody = if (bodyStr.length > 8192) bodyStr.substring(0, 8192) + "...(truncated)" else bodyStr
                }
            } catch (_: Exception) {}
        }
        // 异常中无请求信息时回退到 RequestTrace
        if (httpReqUrl == null) {
            // Runs for non-HTTP errors, or when the raw request had no URL, replacing method and
            // body too.
            httpReqUrl = rt.url()
            httpReqMethod = rt.method()
            httpBody = rt.body()
        }
        // 请求里的token 跟缓存中的token相同时，才需要session过期处理，否则应该忽略
        if (e is HttpException && e.code() == 401) {
            val lastRequestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // The header's "Bearer " prefix is removed before comparing; a missing header gives
            // null, which never equals the non-null cached token, so such 401s are only logged
            // with token lengths.
            if (lastRequestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                // 令牌只记录长度，不写入明文
                ErrorReporter.report("Exception", mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to lastRequestToken?.let { "***(${it.length})" },
                    "currentToken" to "***(${currentToken.length})",
                    "requestUrl" to (httpReqUrl ?: ""),
                    "requestMethod" to (httpReqMethod ?: ""),
                    "requestBody" to (httpBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace(),
                ))
            }
        }
        val apiEx: ApiException
        val httpResponseXid: String?
        val httpResponseBody: String?
        if (e is HttpException) {
            // The server's x-tid header and a capped error body are only available from an
            // HttpException.
            httpResponseXid = e.response()?.headers()?.get("x-tid")
            httpResponseBody = readErrorBody(e.response())
        } else {
            httpResponseXid = null
            httpResponseBody = null
        }
        // The error response built here is what the caller receives, so its code and msg are the
        // ones logged.
        apiEx = ApiException.from(e)
        val errorResponse = apiEx.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpResponseBody,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (httpResponseXid ?: rt.xid()),
                "requestUrl" to (httpReqUrl ?: ""),
                "requestMethod" to (httpReqMethod ?: ""),
                "requestBody" to (httpBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        rt.clear()
        errorResponse
    }
}

private fun readErrorBody(response: retrofit2.Response<*>?): String? {
    val body = response?.errorBody() ?: return null
    return try {
        body.source().use { source ->
            val buffer = okio.Buffer()
            // At most 8192 bytes are read in one call: an unknown length (-1) is treated as 8192,
            // and a length of 500 reads up to 500.
            source.read(buffer, minOf(8192L, body.contentLength().let { if (it >= 0) it else 8192L }))
            buffer.readUtf8()
        }
    } catch (_: Exception) {
        null
    }
}
