/*
 * Wraps the shop-info update call so that it never throws except on cancellation: the API result is
 * returned as it is, and any other Throwable becomes an error BaseModel built through ApiException.
 * On failure it collects the request URL, method and body, taking them first from an
 * HttpException's raw request and otherwise from RequestTrace. It then logs them with the trace id
 * and an excerpt of the error body. A 401 clears the session only when it answers the token that is
 * currently cached. Business failures with a non-zero code are logged as phase 2, and RequestTrace
 * is cleared after either kind of error log.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.shop.model.ShopModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ShopRepository.updateShopNameWithErrorHandling(params: Map<String, Any?>): BaseModel<ShopModel> {
    // Request details are kept outside the try so both the catch block and the business-error log
    // can use them.
    var rUrl: String? = null
    var rMethod: String? = null
    var rBody: String? = null
    val result = try {
        val fetched = shopApi.updateShopInfo(params)
        // RequestTrace is read only after the call returns, so it holds the details of the request
        // that was just made.
        val rs = RequestTrace
        rUrl = rs.url()
        rMethod = rs.method()
        rBody = rs.body()
        fetched
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        // 网络/请求体诊断
        var httpXid: String? = null
        var httpMessage: String? = null
        // 优先从 HttpException 响应读
        if (e is HttpException) {
            // The details come from the response's raw request, which is what was actually sent.
            val req = e.response()?.raw()?.request
            rUrl = req?.url?.toString()
            rMethod = req?.method
            rBody = try {
                val b = req?.body
                if (b != null) {
                    // Writing the request body into a Buffer copies it out as text; if this step
                    // fails, rBody becomes null and error handling carries on.
                    val buffer = Buffer()
                    b.writeTo(buffer)
                    val s = buffer.readString(Charsets.UTF_8)
                    // A 10000-character body is logged as its first 8192 characters plus the
                    // truncation marker.
                    if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                } else null
            } catch (ignored: Exception) {
                null
            }
        }
        // fallback RequestTrace
        if (rUrl == null) {
            // This is reached when e is not an HttpException or when its response had no request
            // URL.
            rUrl = RequestTrace.url()
            rMethod = RequestTrace.method()
            rBody = RequestTrace.body()
        }

        // 全局401处理
        if (e is HttpException && e.code() == 401) {
            val reqAuth = e.response()?.raw()?.request?.header("Authorization")
            // The header "Bearer abc123" yields "abc123" for comparison with the cached token.
            val requestToken = reqAuth?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // A 401 for an older or empty token is only logged, so a stale in-flight request
            // cannot end a newer session.
            if (requestToken == currentToken && !currentToken.isEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                // 记录非预期的401，便于追踪请求来源
                ErrorReporter.report("Exception", mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to maskToken(requestToken),
                    "currentToken" to maskToken(currentToken),
                    "requestUrl" to (rUrl ?: ""),
                    "requestMethod" to (rMethod ?: ""),
                    "requestBody" to (rBody ?: ""),
                    "stackTrack" to ErrorReporter.stackTrace()
                ))
            }
        }

        if (e is HttpException) {
            httpXid = e.response()?.headers()?.get("x-tid")
            httpMessage=
                try {
                    e.response()?.errorBody()?.let { body ->
                        body.source().use { source ->
                            val buffer = Buffer()
                            val length = body.contentLength()
                            // A negative contentLength means the size is unknown, so up to 8192
                            // bytes are read; a known 300-byte body reads 300.
                            val toRead = if (length >= 0) minOf(8192L, length) else 8192L
                            source.read(buffer, toRead)
                            buffer.readUtf8()
                        }
                    }
                } catch (ignored: Exception) { null }
        }

        val apiEx = ApiException.from(e)
        // The returned error model takes the place of the exception for the caller.
        val errorResponse = apiEx.toResponse()
        // 异常诊断 - 链路xid和诊断信息
        ErrorReporter.report("apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to errorResponse.code,
            "msg" to errorResponse.msg,
            "httpMsg" to httpMessage,
            "type" to apiEx.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (httpXid ?: RequestTrace.xid()),
            "requestUrl" to (rUrl ?: ""),
            "requestMethod" to (rMethod ?: ""),
            "requestBody" to (rBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        // The trace is cleared after logging so the next request does not inherit this request's
        // trace.
        RequestTrace.clear()
        return errorResponse
    }
    // 业务错误诊断
    if (result.code != 0) {
        ErrorReporter.report("apiError", mapOf(
            "phase" to 2,
            "code" to result.code,
            "msg" to result.msg,
            "reason" to result.reason,
            "data" to result.data,
            "xid" to RequestTrace.xid(),
            "requestUrl" to (rUrl ?: ""),
            "requestMethod" to (rMethod ?: ""),
            "requestBody" to (rBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        // On success (code 0) the trace is left untouched here.
        RequestTrace.clear()
    }
    return result
}

// Keeps only the last characters of a token so log entries can still be told apart.
private fun maskToken(token: String?): String? =
    token?.let { if (it.length > 4) "***" + it.takeLast(4) else "***" }
