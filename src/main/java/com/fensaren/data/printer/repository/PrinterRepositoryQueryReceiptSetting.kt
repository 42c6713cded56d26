/*
 * Wraps printerApi.queryReceiptSetting(shopId) so callers always receive a
 * BaseModel<ReceiptTemplateModel> unless cancelled. On success, a non-zero code is uploaded as a
 * phase 2 log and the response is passed through. On any throwable but a cancellation, the request
 * URL, method and body are rebuilt first from the HttpException and then from RequestTrace. A 401
 * sent with the current token logs the session out. The failure is returned as an
 * ApiException-derived response after a phase 1 upload.
 */
package com.fensaren.data.printer.repository

import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 调用接口，并统一记录和处理 API 错误。
 */
suspend fun PrinterRepository.queryReceiptSettingApiErrorHandler(shopId: String): BaseModel<ReceiptTemplateModel> {
    // These live outside try so that the catch branch can reuse values the success path set before
    // a throw.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null

    return try {
        val response = printerApi.queryReceiptSetting(shopId)
        val trace = RequestTrace
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
        // Only code 0 skips logging; the response is returned whether or not it was logged.
        if (response.code != 0) {
            ErrorReporter.report("apiError", mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to trace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true)
            trace.clear()
        }
        response
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        // 打印堆栈
        e.printStackTrace()

        if (e is HttpException) {
            // If the raw request is null, the run block nulls all three fields, which forces the
            // RequestTrace lookup at the check below.
            e.response()?.raw()?.request?.let { req ->
                requestUrl = req.url.toString()
                requestMethod = req.method
                requestBody = try {
                    req.body?.let { body ->
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        val text = buffer.readString(Charsets.UTF_8)
                        // The body is capped at 8192 chars plus a marker; for example, 9000 chars
                        // becomes the first 8192 followed by the marker.
                        if (text.length > 8 * 1024) text.substring(0, 8 * 1024) + "...(truncated)" else text
                    }
                } catch (_: Exception) {
                    null
                }
            } ?: run {
                requestUrl = null
                requestMethod = null
                requestBody = null
            }
        } else {
            // Without an HttpException there is no request to read, so only the body is reset
            // here.
            requestBody = null
        }

        // If no URL was found, URL, method and body are taken together from RequestTrace.
        if (requestUrl == null) {
            val trace = RequestTrace
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }

        val isHttpException = e is HttpException
        var authHttpMsg: String? = null
        var authXid: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                // An empty cached token or a mismatched Authorization header means the 401 is only
                // logged with masked tokens. Logout requires an exact match with a non-empty
                // current token.
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // token 只保留末尾几位
                    ErrorReporter.report("Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                        "currentToken" to (if (currentToken.isEmpty()) "" else "***" + currentToken.takeLast(4)),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace(),
                    ))
                }
            }
            // The x-tid header, when present, takes priority over RequestTrace.xid() in the phase
            // 1 log.
            authXid = e.response()?.headers()?.get("x-tid")
            authHttpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffffer = Buffer()
                    // An unknown length (-1) reads up to 8192 bytes; a known length reads at most
                    // that length, capped at 8192.
                    val limit = (e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it >= 0) minOf(8 * 1024L, it) else 8 * 1024L }
                    source.read(buffffer, limit)
                    buffffer.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        }

        // Converting here means the failure reaches the caller as a response, not as an exception.
        val apiEx = ApiException.from(e)
        val response = apiEx.toResponse()
        ErrorReporter.report("apiError", mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to if (isHttpException) (e as HttpException).code() else "",
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to authHttpMsg,
            "type" to apiEx.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (authXid ?: RequestTrace.xid()),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace(),
        ), upload = true)
        // This clears the trace only after the phase 1 log has read its xid.
        RequestTrace.clear()
        response
    }
}
