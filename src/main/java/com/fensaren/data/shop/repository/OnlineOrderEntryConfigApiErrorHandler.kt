/*
 * Loads the online order entry configuration for a shop and reports every failure through a
 * returned BaseModel rather than an exception. A thrown error is logged as phase 1, with request
 * details taken first from the HttpException's raw request and otherwise from RequestTrace, and
 * the value built by ApiException.toResponse is returned. A response whose code is not 0 is logged
 * as phase 2 and passed back as is. On a 401 the session is cleared only if the token sent with
 * the request equals the cached token, and RequestTrace is cleared only on these error paths.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.shop.model.OnlineOrderEntryConfigModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

// Keeps only the tail of a token so that logs never carry the full credential.
private fun maskToken(token: String?): String? =
    if (token.isNullOrEmpty()) token else "***" + token.takeLast(4)

/**
 * Every Throwable other than cancellation is caught, so failures reach callers only as a BaseModel
 * whose code is not 0.
 */
suspend fun ShopRepository.onlineOrderEntryConfigWithErrorHandling(shopId: String): BaseModel<OnlineOrderEntryConfigModel> {
    // Taken from the request trace once the call returns; reused on failure when no request is known
    var logRequestUrl: String? = null
    var logRequestMethod: String? = null
    val result: BaseModel<OnlineOrderEntryConfigModel>
    val requestBody: String?
    try {
        // The shop id is sent under the key "shop_id"; the trace fields are read only once this
        // call has returned.
        result = shopApi.getOnlineOrderEntryConfig(
            mapOf("shop_id" to shopId)
        )
        logRequestUrl = RequestTrace.current.url()
        logRequestMethod = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        // 提取详细信息用于日志
        var logRequestBody: String?
        var responseErrorBody: String? = null
        var xTid: String? = null
        // Only an HttpException carries a response to inspect; network or parsing failures leave
        // the URL, method and body null here.
        val isHttpException = e is HttpException
        if (isHttpException) {
            val rawRequest = (e as HttpException).response()?.raw()?.request
            logRequestUrl = rawRequest?.url?.toString()
            logRequestMethod = rawRequest?.method
            // The body is copied into an okio Buffer and decoded as UTF-8, and any exception
            // during this turns into null, so logging continues.
            logRequestBody = try {
                rawRequest?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    buffer.readString(Charsets.UTF_8).let {
                        // For example, a 9000-character body is logged as its first 8192
                        // characters plus the "...(truncated)" marker.
                        if (it.length > 8192) "${it.substring(0, 8192)}...(truncated)" else it
                    }
                }
            } catch (ex: Exception) {
                null
            }
        } else {
            logRequestBody = null
        }
        // When the exception has no request URL, all three fields are taken from RequestTrace
        // together so they do not mix two sources.
        if (logRequestUrl == null) {
            logRequestUrl = RequestTrace.current.url()
            logRequestMethod = RequestTrace.current.method()
            logRequestBody = RequestTrace.current.body()
        }
        if (isHttpException) {
            // The token sent in the Authorization header has its "Bearer " prefix stripped before
            // it is compared; a mismatch means the 401 belongs to an older token, so only a masked
            // log entry is written.
            if ((e as HttpException).code() == 401) {
                val requestToken = (e as HttpException).response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()

                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(requestToken),
                            "currentToken" to maskToken(currentToken),
                            "requestUrl" to logRequestUrl.orEmpty(),
                            "requestMethod" to logRequestMethod.orEmpty(),
                            "requestBody" to logRequestBody.orEmpty(),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        ),
                    )
                }
            }
            // The x-tid response header takes precedence over RequestTrace's xid in the log below.
            xTid = (e as HttpException).response()?.headers()?.get("x-tid")
            responseErrorBody = try {
                (e as HttpException).response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val maxBytes = 8192L
                    val contentLength = (e as HttpException).response()?.errorBody()?.contentLength() ?: 0L
                    // The error body read is capped at 8192 bytes: a length of 500 reads 500,
                    // while a length of 50000 or an unknown length of -1 reads 8192.
                    val bytesToRead = if (contentLength >= 0) minOf(maxBytes, contentLength) else maxBytes
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) { null }
        }
        // A thrown failure becomes the response that callers receive through ApiException.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (isHttpException) (e as HttpException).code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to responseErrorBody,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: RequestTrace.current.xid()),
                "requestUrl" to logRequestUrl.orEmpty(),
                "requestMethod" to logRequestMethod.orEmpty(),
                "requestBody" to logRequestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        // The trace is cleared after logging so the next failure does not log this request's
        // details.
        RequestTrace.current.clear()
        return response
    }
    // A nonzero code in a decoded body is logged together with the reason and data fields, then
    // returned to the caller without change.
    if (result.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to logRequestUrl.orEmpty(),
                "requestMethod" to logRequestMethod.orEmpty(),
                "requestBody" to requestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        RequestTrace.current.clear()
    }
    return result
}
