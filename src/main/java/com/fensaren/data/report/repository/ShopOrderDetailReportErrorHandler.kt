/*
 * Calls the shop order detail report endpoint on the IO dispatcher and always returns a BaseModel
 * except on cancellation. A model with a nonzero code is logged as phase 2 and passed through. Any
 * thrown error other than a cancellation is logged as phase 1 along with its request, and turned
 * into a response by ApiException. RequestTrace is shared request state that is read before it is
 * reset. A 401 sent with the current token clears the session.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.ShopOrderDetailReportModel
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

suspend fun ReportRepository.getShopOrderDetailReport(
    params: Map<String, Any?>,
): BaseModel<ShopOrderDetailReportModel> = withContext(Dispatchers.IO) {
    try {
        ReportNetSource.getReportApi(null).getShopOrderDetailReport(
            params = params,
        ).apply {
            // These values are read before the code check so that the phase 2 log shows the
            // request this response belongs to, and the reset below runs only after logging.
            val requestUrl = RequestTrace.current.url()
            val requestMethod = RequestTrace.current.method()
            val requestBody = RequestTrace.current.body()
            // Zero counts as success: nothing is logged or reset, and apply returns the model
            // itself.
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
        // The body is copied into a new Buffer and decoded as UTF-8. A 10,000-character body is
        // logged as its first 8,192 characters plus the truncation marker, and a body that fails
        // to serialize is logged as null.
        var requestBody = httpRequest?.body?.let { body ->
            try {
                val buffer = Buffer().also(body::writeTo)
                buffer.readString(Charsets.UTF_8)
                    .let { if (it.length > 8 * 1024) "${it.take(8 * 1024)}...(truncated)" else it } // 最多输出 8KB
            } catch (e: Exception) { null }
        }
        // Non-HTTP failures such as connection errors carry no Retrofit response, so the URL,
        // method and body all fall back to what RequestTrace recorded.
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }

        val xid: String?
        val httpMsg: String?
        if (e is HttpException) {
            if (e.code() == 401) {
                // The header "Bearer abc123" yields "abc123", and a header without the prefix is
                // kept whole. A missing header gives null, which cannot equal the cached token.
                val requestToken = e.response()
                    ?.raw()
                    ?.request
                    ?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // Only a 401 sent with the token still in use ends the session. A 401 for a
                // request sent before the token changed is only logged, with both tokens masked by
                // maskToken.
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
            // The trace id from the x-tid response header is preferred in the phase 1 log, and
            // RequestTrace.current.xid() is used when the header is absent.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                val errorBody =
                    e.response()?.errorBody()
                val source = errorBody?.source()
                if (errorBody != null && source != null) {
                    source.use { okioSource ->
                        val maxBytes = 8 * 1024L // 只读取前 8KB
                        // The read is capped at 8 KB: a 500-byte body reads 500 bytes, while a
                        // body of unknown length (-1) or of 20,000 bytes reads 8,192.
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
                null
            }
        } else {
            xid = null
            httpMsg = null
        }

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
