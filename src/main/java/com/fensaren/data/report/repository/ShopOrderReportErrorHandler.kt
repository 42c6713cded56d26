/*
 * Fetches the shop order report on the IO dispatcher and always hands back a BaseModel except on
 * cancellation, logging under the apiError tag whenever something goes wrong. A returned model
 * with a nonzero code is logged as phase 2. Any thrown error other than a cancellation is captured
 * with its request, status, error body and trace id, and ApiException converts it into the phase 1
 * response. RequestTrace holds the current request's details and is reset after each logged
 * failure, and a 401 carrying the current token also clears the session.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.ShopOrderReportModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

// Keeps only the tail of a token so that logs never carry the full credential
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length <= 4) "*".repeat(it.length) else "***" + it.takeLast(4) }

suspend fun ReportRepository.getShopOrderReport(
    params: Map<String, Any?>,
): BaseModel<ShopOrderReportModel> = withContext(Dispatchers.IO) {
    try {
        ReportNetSource.getReportApi(null).getShopOrderReport(
            params = params,
        ).apply {
            val requestUrl = RequestTrace.current.url()
            val requestMethod = RequestTrace.current.method()
            val requestBody = RequestTrace.current.body()
            // Anything other than code 0 counts as a business error, yet the model is still
            // returned unchanged because apply yields its receiver.
            if (code != 0) {
                ErrorReporter.report(
                    tag = "apiError",
                    mapOf<String, Any?>(
                        "phase" to 2,
                        "code" to code,
                        "msg" to msg,
                        "reason" to reason,
                        "data" to data,
                        "xid" to RequestTrace.current.xid(),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace(),
                    ),
                    upload = true,
                )
                // The reset comes after the log so that the recorded URL, method, body and xid are
                // still present when the map is built.
                RequestTrace.current.clear()
            }
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        // === 提取 HTTP 请求信息 ===
        val httpRequest =
            (e as? HttpException)?.response()?.raw()?.request
        var requestUrl = httpRequest?.url?.toString()
        var requestMethod = httpRequest?.method
        var requestBody = httpRequest?.body?.let { body ->
            try {
                // writeTo serializes the request body into memory. Decoded text longer than 8 *
                // 1024 characters keeps only its first 8,192 plus a marker, and a serialization
                // error gives null.
                val buffer = Buffer().also(body::writeTo)
                buffer.readString(Charsets.UTF_8)
                    .let { if (it.length > 8 * 1024) "${it.take(8 * 1024)}...(truncated)" else it } // 最多输出 8KB
            } catch (e: Exception) { null }
        }
        // A missing URL means no HTTP request could be read from the error, so all three fields
        // are taken from RequestTrace together.
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }

        val xid: String?
        val httpMsg: String?
        if (e is HttpException) {
            if (e.code() == 401) {
                val requestToken = e.response()
                    ?.raw()
                    ?.request
                    ?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // The session is cleared only when the token the request sent equals the current
                // non-empty token. If the token was replaced after the request left, the 401 is
                // only logged with both tokens masked, for example "abcdef12" as "***ef12" and
                // "abc" as "***".
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    // 登录态失效处理...
                    SessionManager.onUnauthorized()
                } else {
                    // 收到旧请求或空请求的401，已忽略
                    ErrorReporter.report(
                        tag = "Exception",
                        mapOf<String, Any?>(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(requestToken),
                            "currentToken" to maskToken(currentToken),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        ),
                    )
                }
            }
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                val errorBody =
                    e.response()?.errorBody()
                val source = errorBody?.source()
                if (errorBody != null && source != null) {
                    source.use { okioSource ->
                        val maxBytes = 8 * 1024L // 只读取前 8KB
                        // contentLength is -1 when the length is unknown, so the read size is the
                        // smaller of 8,192 and the known length, or 8,192 when the length is
                        // unknown; a 300-byte body gives 300.
                        val bytesToRead =
                            if (errorBody.contentLength() >= 0) minOf(
                                maxBytes,
                                errorBody.contentLength()
                            ) else maxBytes
                        val buffer = Buffer()
                        okioSource.read(buffer, bytesToRead)
                        buffer.readUtf8()
                    }
                } else null
            } catch (ex: Exception) {
                // An error while reading the error body only drops httpMsg; the failure is still
                // logged and converted below.
                null
            }
        } else {
            xid = null
            httpMsg = null
        }

        // The response built here is the function's result for every thrown error other than a
        // cancellation, so callers get a BaseModel rather than an exception.
        val apiException = ApiException.from(e)
        val resp = apiException.toResponse()
        ErrorReporter.report(
            tag = "apiError",
            mapOf<String, Any?>(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        RequestTrace.current.clear() // exception
        return@withContext resp
    }
}
