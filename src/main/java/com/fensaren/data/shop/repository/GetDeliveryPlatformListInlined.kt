/*
 * Fetches the delivery platforms for a country and never throws except on cancellation: every
 * other failure comes back as a BaseModel. The request URL, method and body are taken from
 * RequestTrace on success. On failure they come from the HttpException's raw request, with
 * RequestTrace used when no URL was found. A failure is logged as phase 1 and returned as the
 * ApiException-built response. A returned response with a nonzero code is logged as phase 2 and
 * still returned.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.shop.model.DeliveryPlatformListModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

suspend fun ShopRepository.getDeliveryPlatformListInlined(country: String): BaseModel<DeliveryPlatformListModel> {
    val logger = ErrorReporter
    // 在 try 内逐项读取，出错时保留已读到的值
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response = try {
        // The country goes out as a single-entry map, so "DE" becomes {country=DE}.
        val result = shopApi.getDeliveryPlatformList(mapOf("country" to country))
        val successTrace = RequestTrace.current
        requestUrl = successTrace.url()
        requestMethod = successTrace.method()
        requestBody = successTrace.body()
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        val httpXid: String?
        val httpMsg: String?
        if (e is HttpException) {
            val httpResponse = e.response()
            val request = httpResponse?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // Writes the request body into a buffer and reads it as UTF-8. A 10,000-char body is
            // cut to its first 8192 chars plus "...(truncated)". Any error while writing leaves
            // the body null.
            requestBody = try { request?.body?.let { Buffer().also { b -> it.writeTo(b) }.readString(Charsets.UTF_8).let { r -> if (r.length > 8 * 1024) r.substring(0, 8 * 1024) + "...(truncated)" else r } } } catch (_: Exception) { null }
        } else {
            // A non-HTTP failure has no raw request, so the URL stays null and the RequestTrace
            // fallback below always runs.
            requestBody = null
        }
        // 未能取得请求地址时，改用 RequestTrace 中记录的值
        if (requestUrl == null) {
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }
        if (e is HttpException && e.code() == 401) {
            val request = e.response()?.raw()?.request
            // Stripping "Bearer " lets the header value be compared directly with the cached
            // token.
            val requestToken = request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // The session is logged out only when the failed call used the token that is still
            // cached and that token is non-empty. A 401 from a request with an older or missing
            // token is only logged.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                logger.report("Exception", mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                    "currentToken" to "***" + currentToken.takeLast(4),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrack" to logger.stackTrace()
                ))
            }
        }
        if (e is HttpException) {
            // When present, x-tid takes precedence over RequestTrace's xid in the phase-1 log.
            val xid = e.response()?.headers()?.get("x-tid")
            httpXid = xid
            // 尝试读取响应体用于日志
            httpMsg = try {
                val body = e.response()?.errorBody()
                body?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // Reads at most 8192 bytes. A declared length of 300 reads up to 300 bytes,
                    // and an unknown length of -1 reads up to 8192.
                    source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (_: Exception) { null }
        } else {
            httpXid = null
            httpMsg = null
        }
        // Callers get this converted response instead of the exception, and its code and msg are
        // what the log records.
        val apiException = ApiException.from(e)
        val errorResponse = apiException.toResponse()

        val causeName = e.cause?.javaClass?.simpleName ?: "null"

        logger.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to causeName,
                "xid" to (httpXid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to logger.stackTrace()
            ),
            upload = true
        )

        // The trace is cleared only after its xid may have been read for the log above.
        RequestTrace.current.clear()
        return errorResponse
    }

    // 请求成功时，code != 0 的业务错误日志
    if (response.code != 0) {
        // A code of 0 means success, so only other codes are logged. The response is returned
        // unchanged either way.
        val successTrace = RequestTrace.current
        logger.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to successTrace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to logger.stackTrace()
            ),
            upload = true
        )
        // The trace is cleared only here and on the failure path, so a code-0 response leaves it
        // untouched.
        successTrace.clear()
    }

    return response
}
