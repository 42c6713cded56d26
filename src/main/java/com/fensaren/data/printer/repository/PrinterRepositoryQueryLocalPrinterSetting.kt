/*
 * Calls printerApi.queryLocalPrinterSetting(params) and always hands back a BaseModel. A returned
 * response with a non-zero code is logged as phase 2, using request details from RequestTrace. Any
 * throwable is caught instead: request details come from the HttpException's raw request, or from
 * RequestTrace if that is absent, and a 401 may trigger logout. The error is then converted
 * through ApiException into a BaseModel, which is logged as phase 1 and returned rather than
 * rethrown.
 */
package com.fensaren.data.printer.repository

import com.fensaren.data.printer.model.LocalPrinterModel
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
suspend fun PrinterRepository.queryLocalPrinterSettingApiErrorHandler(params: Map<String, Any?>): BaseModel<LocalPrinterModel> {
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null

    return try {
        val response = printerApi.queryLocalPrinterSetting(params)
        val trace = RequestTrace
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
        // Code 0 is the only value taken as success; any other code is uploaded to the log, but
        // the response is still returned unchanged.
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
            // This runs only after the log map has read url, method, body and xid from the trace.
            trace.clear()
        }
        response
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        // 打印堆栈
        e.printStackTrace()

        // HTTP 异常尝试从 response 中提取请求信息用于日志（body/url 等）
        if (e is HttpException) {
            // If there is no response or raw request, control falls to the run block below, which
            // resets all three values so the RequestTrace fallback takes over.
            e.response()?.raw()?.request?.let { req ->
                requestUrl = req.url.toString()
                requestMethod = req.method
                // The body is written to an okio Buffer and decoded as UTF-8. Text longer than 8 *
                // 1024 = 8192 chars keeps its first 8192 chars plus a marker, so a 10000-char body
                // logs 8192. A null body or a write error leaves the body null.
                requestBody = try {
                    req.body?.let { body ->
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        val text = buffer.readString(Charsets.UTF_8)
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
            // A non-HTTP error carries no request, so the body is dropped here; the URL check
            // below decides whether RequestTrace fills in the rest.
            requestBody = null
        }

        // 若无法从 HttpException 提取，尝试从 RequestTrace 获取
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
            // HTTP 401 检测：区分旧请求残留 401（忽略）和当前 token 的真正 401（强制登出）
            if (e.code() == 401) {
                // The header, without its Bearer prefix, is compared with the cached token. Logout
                // happens only when the two match and the current token is non-empty. A 401 for a
                // token that has since been replaced is only logged, with both tokens masked to
                // their last 4 chars.
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    // 当前 token 的 401 → 登出
                    SessionManager.onUnauthorized()
                } else {
                    // 旧请求或空 token 的 401，仅记录日志（token 只保留末尾几位）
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
            authXid = e.response()?.headers()?.get("x-tid")
            authHttpMsg = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffffer = Buffer()
                    // 最多读取 8KB
                    val limit = (e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it >= 0) minOf(8 * 1024L, it) else 8 * 1024L }
                    // The read size is min(8192, contentLength), or 8192 when the length is
                    // negative (unknown). So a 100-byte body reads 100 and a 20000-byte one reads
                    // 8192. Any read error makes the message null.
                    source.read(buffffer, limit)
                    buffffer.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        }

        // ApiException.from classifies the throwable, whose type is logged below, and toResponse
        // builds the BaseModel returned in place of the exception.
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
        RequestTrace.clear()
        response
    }
}
