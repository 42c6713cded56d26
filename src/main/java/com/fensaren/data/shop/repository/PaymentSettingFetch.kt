/*
 * Fetches a shop's payment settings through the repository's shop API and always answers with a
 * BaseModel, except for coroutine cancellation, which is rethrown. A returned response with a
 * nonzero code is logged as phase 2, using RequestTrace.CurrentRequest for request details. A
 * thrown error is logged as phase 1 and prefers request details taken from the HTTP response. A
 * 401 is checked against the cached token before SessionManager is told, and the recorded request
 * is cleared after each report.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Holds one shop id; every invoke issues a single request for it.
 */
internal class PaymentSettingFetch(
    private val repository: ShopRepository,
    private val shopId: String
) {
    suspend operator fun invoke(): BaseModel<ShopPaymentSettingModel> {
        return try {
            val response = repository.shopApi.getShopPaymentSetting(shopId)
            val ctx = RequestTrace.CurrentRequest
            val requestUrl = ctx.url()
            val requestMethod = ctx.method()
            val requestBody = ctx.body()
            // A code of 0 means success. Any other code is reported, the recorded request is
            // cleared, and the response is still returned as is.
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
            // Cancellation must keep propagating, or a cancelled caller would receive an error
            // model instead of stopping.
            if (e is CancellationException) throw e
            e.printStackTrace()

            val httpEx = e as? HttpException
            val errorCode = httpEx?.code()
            val response = httpEx?.response()
            val rawRequest = response?.raw()?.request
            var requestUrl = rawRequest?.url?.toString()
            var requestMethod = rawRequest?.method
            // Reads the request body as UTF-8 text and caps it at 8192 characters plus a
            // truncation marker. If writing or reading throws, the body becomes null.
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
                // Reached by every throwable other than HttpException, since that case leaves
                // rawRequest null.
                val currentCtx = RequestTrace.CurrentRequest
                requestUrl = currentCtx.url()
                requestMethod = currentCtx.method()
                requestBody = currentCtx.body()
            }

            if (errorCode == 401) {
                // The token is compared after dropping "Bearer ". If the request sent "Bearer xyz"
                // while the cache now holds "xyz", the handler runs. If the cache holds a newer
                // token, the stale 401 is only logged, so the current session survives.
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

            // The trace id comes from the x-tid header when present, otherwise from
            // RequestTrace.current.
            val xid = response?.headers()?.get("x-tid")
            val httpMsg = try {
                val bodyStr = response?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // A content length of 500 reads up to 500 bytes, 50000 reads up to 8192, and
                    // -1 (unknown) reads up to 8192. Any failure leaves httpMsg null.
                    val contentLength = response.errorBody()?.contentLength() ?: 0L
                    source.read(buffer, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
                bodyStr
            } catch (_: Exception) {
                null
            }
            // Converts the throwable into the error model that is reported and handed back to the
            // caller.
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
