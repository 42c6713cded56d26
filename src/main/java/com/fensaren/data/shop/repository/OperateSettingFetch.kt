/*
 * Fetches a shop's operate settings through the repository's shop API and returns a BaseModel for
 * every outcome. Coroutine cancellation is the one exception and is rethrown. A returned response
 * with a nonzero code is reported as phase 2, using request details from
 * RequestTrace.CurrentRequest. A thrown error is reported as phase 1, using request details from
 * the HTTP response when one exists. A 401 may end the session through SessionManager, and the
 * recorded request is cleared after either report.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.shop.model.ShopOperateSettingModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Bound to one shop id, so each invoke makes one request for that shop.
 */
internal class OperateSettingFetch(
    private val repository: ShopRepository,
    private val shopId: String
) {
    suspend operator fun invoke(): BaseModel<ShopOperateSettingModel> {
        return try {
            val response = repository.shopApi.getOperateSetting(shopId)
            val ctx = RequestTrace.CurrentRequest
            val requestUrl = ctx.url()
            val requestMethod = ctx.method()
            val requestBody = ctx.body()
            // Any code other than 0 counts as a failure; the response is reported and then
            // returned unchanged.
            if (response.code != 0) {
                ErrorReporter.report(
                    "apiError", mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to ctx.xid(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ), upload = true
                )
                ctx.clear()
            }
            response
        } catch (e: Throwable) {
            // Rethrowing lets the calling coroutine stop; catching it would turn a cancel into an
            // error result.
            if (e is CancellationException) throw e
            e.printStackTrace()

            val httpEx = e as? HttpException
            val errorCode = httpEx?.code()
            val response = httpEx?.response()
            val rawRequest = response?.raw()?.request
            var requestUrl = rawRequest?.url?.toString()
            var requestMethod = rawRequest?.method
            // Copies the body into a buffer and reads it as UTF-8. Text over 8192 characters keeps
            // its first 8192 plus a truncation marker. A read failure gives null instead of
            // escaping the catch block.
            var requestBody = rawRequest?.let { request ->
                try {
                    request.body?.let { body ->
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        val str = buffer.readString(Charsets.UTF_8)
                        if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                    }
                } catch (_: Exception) {
                    null
                }
            }
            // Without a request from the HTTP response, use the recorded one
            if (requestUrl == null) {
                // Any throwable that is not an HttpException reaches here, because rawRequest is
                // then null.
                val currentCtx = RequestTrace.CurrentRequest
                requestUrl = currentCtx.url()
                requestMethod = currentCtx.method()
                requestBody = currentCtx.body()
            }

            if (errorCode == 401) {
                // For the header "Bearer abc" and a cached token "abc", the two match and the
                // session handler runs. A 401 for a request sent with an earlier token, or with no
                // header, is only reported. An empty cached token never triggers the handler.
                val requestToken = rawRequest?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                    )
                }
            }

            val xid = response?.headers()?.get("x-tid")
            val httpMsg = try {
                val bodyStr = response?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // Makes a single read of at most 8192 bytes. A length of 300 asks for 300
                    // bytes, 20000 is capped at 8192, and an unknown length of -1 also asks for
                    // 8192. The use block closes the source afterwards.
                    val contentLength = response.errorBody()?.contentLength() ?: 0L
                    source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
                bodyStr
            } catch (_: Exception) {
                null
            }
            // The error model built from the throwable is both reported and returned as the
            // result.
            val apiEx = ApiException.from(e)
            val errorResp = apiEx.toResponse()
            ErrorReporter.report(
                "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (errorCode ?: ""),
                "code" to errorResp.code,
                "msg" to errorResp.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ), upload = true
            )
            RequestTrace.CurrentRequest.clear()
            errorResp
        }
    }

    // Reports carry only the tail of a token, never the whole secret
    private fun maskToken(token: CharSequence?): String? =
        token?.toString()?.let { if (it.length <= 6) "*".repeat(it.length) else "***" + it.takeLast(6) }
}
