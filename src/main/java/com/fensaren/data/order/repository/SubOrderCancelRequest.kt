/*
 * Sends a cancel request for one sub-order and returns a BaseModel, throwing only on cancellation. A
 * successful call's result is returned as is, and any other Throwable is turned into an error BaseModel
 * through ApiException. Both paths write an "apiError" log entry with the request URL, method and
 * body, then clear RequestTrace.current. Those request details come from the failed HTTP request when
 * there is one, and otherwise from the trace. A 401 logs the session out only when the rejected
 * request carried the token that is still cached.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

/**
 * 取消子订单 API 调用
 * @param subOrderId 待取消的子订单 ID
 */
suspend fun OrderRepository.subOrderCancelRequest(subOrderId: String) : BaseModel<Any> {
    // 请求成功后读取的请求信息，异常时沿用
    var httpReqUrl: String? = null
    var httpReqMethod: String? = null
    return try {
        val response : BaseModel<Any> = orderApi.subOrderCancel(
            mapOf(
            "sub_order_id" to subOrderId
        ))
        // The trace is read after the call returns, so its values belong to this request; they go
        // into the outer variables so the catch block can reuse them if a later step throws.
        val rt = RequestTrace.current
        httpReqUrl = rt.url()
        httpReqMethod = rt.method()
        val requestBody = rt.body()
        // A non-zero code is a failure reported inside a normal response; it is logged as phase 2
        // but still returned unchanged.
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
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        val rt = RequestTrace.current
        e.printStackTrace()
        // 从异常本身提取请求信息（在错误类型分发前拦截）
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
                    // A 10000-character body is logged as its first 8192 characters plus
                    // "...(truncated)"; any failure while writing the body is swallowed and leaves
                    // httpBody null.
                    httpBody = if (bodyStr.length > 8192) bodyStr.substring(0, 8192) + "...(truncated)" else bodyStr
                }
            } catch (_: Exception) {}
        }

        // 异常中无请求信息时回退到 RequestTrace
        if (httpReqUrl == null) {
            // Only a missing URL triggers this fallback, and then the method and body are replaced
            // from the trace as well.
            httpReqUrl = rt.url()
            httpReqMethod = rt.method()
            httpBody = rt.body()
        }

        // 处理session异常
        // 请求里的token 跟缓存中的token相同时，才需要session过期处理，否则应该忽略
        if (e is HttpException && e.code() == 401) {
            val lastRequestToken = e.response()?.raw()?.request?.header("Authorization")
                ?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // Example: a request sent with "Bearer abc" after the cache has moved to "xyz"
            // compares "abc" with "xyz" and is only logged; an empty cached token never logs out.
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
            // The x-tid response header is preferred as the logged xid, with the trace's xid as
            // fallback.
            httpResponseXid = e.response()?.headers()?.get("x-tid")
            httpResponseBody = readErrorBody(e.response())
        } else {
            httpResponseXid = null
            httpResponseBody = null
        }
        // Any other Throwable is mapped, so network and parsing failures also come back as an error
        // BaseModel instead of propagating.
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

private fun readErrorBody(response: Response<*>?): String? {
    val body = response?.errorBody() ?: return null
    return try {
        body.source().use { source ->
            val buffer = okio.Buffer()
            // One read of at most 8192 bytes: a reported length of 300 asks for 300, while an
            // unknown length (-1) or 20000 asks for 8192; use closes the source and any exception
            // yields null.
            source.read(buffer, minOf(8192L, body.contentLength().let { if (it >= 0) it else 8192L }))
            buffer.readUtf8()
        }
    } catch (_: Exception) {
        null
    }
}
