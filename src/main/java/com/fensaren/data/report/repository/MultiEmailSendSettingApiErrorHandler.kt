/*
 * Runs the multi-email send-setting request and always hands back a BaseModel except on
 * cancellation, turning any other thrown exception into an error model instead of letting it
 * escape. When the call returns, the request URL, method and body are taken from RequestTrace.
 * When it throws, they are rebuilt from the HttpException's raw request, or from RequestTrace if
 * that request is absent, and the x-tid header and up to 8192 bytes of the error body are read. A
 * 401 clears SessionManager only when its bearer token equals TokenCache.currentToken(). Thrown
 * failures log as phase 1 and non-zero codes as phase 2, and RequestTrace is cleared after either
 * log.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.MultiEmailSendSettingModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * The shop id is passed unchanged to getMultiEmailSendSetting, so null is forwarded as it is.
 */
class MultiEmailSendSettingApiErrorHandler(
    private val shopId: String?,
) {

    /**
     * Returns the API's own model when the call returns, whatever its code, or the model built by
     * ApiException.toResponse when anything but a cancellation is thrown, because every other
     * Throwable is caught.
     */
    suspend operator fun invoke(): BaseModel<MultiEmailSendSettingModel> {
        var url: String? = null
        var method: String? = null
        var requestBody: String? = null
        // RequestTrace is read only after the call returns without throwing; on the failure path
        // these variables are refilled from the exception.
        val response = try {
            ReportNetSource.getReportApi(null).getMultiEmailSendSetting(shopId).also {
                url = RequestTrace.url()
                method = RequestTrace.method()
                requestBody = RequestTrace.body()
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()
            // Holds the HTTP status for an HttpException and an empty string otherwise, so it is
            // typed Any for the log map.
            val code: Any = if (e is HttpException) e.code() else ""
            var body: String? = null
            if (e is HttpException) {
                val request = e.response()?.raw()?.request
                url = request?.url?.toString()
                method = request?.method
                // The request body is written into an okio Buffer and decoded as UTF-8; a
                // 10000-character body keeps its first 8192 characters plus "...(truncated)", and
                // any error while writing gives null.
                body = try {
                    request?.body?.let { requestBodyContent ->
                        val buffer = Buffer()
                        requestBodyContent.writeTo(buffer)
                        buffer.readString(Charsets.UTF_8).let {
                            if (it.length > 8192) it.substring(0, 8192) + "...(truncated)" else it
                        }
                    }
                } catch (ignored: Exception) {
                    null
                }
            }
            // Fall back to the traced request when the failure carries no request
            if (url == null) {
                url = RequestTrace.url()
                method = RequestTrace.method()
                body = RequestTrace.body()
            }
            var xid: String? = null
            var httpMsg: String? = null
            if (e is HttpException) {
                if (e.code() == 401) {
                    // Strips the "Bearer " prefix so the value can be compared with the cached
                    // token; a header without that prefix is compared whole, and a missing header
                    // gives null, which never equals the token.
                    val usedToken =
                        e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenCache.currentToken()
                    // Only a 401 for the current, non-empty token ends the session
                    if (usedToken == currentToken && currentToken.isNotEmpty()) {
                        SessionManager.onUnauthorized()
                    } else {
                        // Only token suffixes are logged
                        ErrorReporter.report(
                            "Exception",
                            mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to usedToken?.takeLast(6),
                                "currentToken" to currentToken.takeLast(6),
                                "requestUrl" to (url ?: ""),
                                "requestMethod" to (method ?: ""),
                                "requestBody" to (body ?: ""),
                                "stackTrack" to ErrorReporter.stackTrace(),
                            )
                        )
                    }
                }
                val resp = e.response()
                // The x-tid response header becomes the logged xid; when it is absent, the log
                // uses RequestTrace.xid() instead.
                val xTid = resp?.headers()?.get("x-tid")
                xid = xTid
                val bodyText: String? = run {
                    val errorBody = resp?.errorBody() ?: return@run null
                    try {
                        errorBody.source().use { source ->
                            val buffer = Buffer()
                            val contentLength = errorBody.contentLength()
                            // Caps the read at 8192 bytes: a Content-Length of 300 reads 300, one
                            // of 20000 reads 8192, and an unknown length (-1) asks for 8192; use
                            // closes the source afterwards.
                            val toRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                            source.read(buffer, toRead)
                            buffer.readUtf8()
                        }
                    } catch (ignored: Exception) {
                        null
                    }
                }
                // httpMsg stays null when there is no error body or reading it failed.
                if (bodyText != null) {
                    httpMsg = bodyText
                }
            }

            // The converted error is both returned and logged, so the log's code and msg match
            // what the caller receives.
            val api = ApiException.from(e)
            val error = api.toResponse()
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to code,
                    "code" to error.code,
                    "msg" to error.msg,
                    "httpMsg" to httpMsg,
                    "type" to api.type.name,
                    "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                    "xid" to (xid ?: RequestTrace.xid()),
                    "requestUrl" to (url ?: ""),
                    "requestMethod" to (method ?: ""),
                    "requestBody" to (body ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
            // The trace is cleared only after all reads of it on this path, including the xid
            // fallback in the log above.
            RequestTrace.clear()
            return error
        }
        // A call that returned normally but with a non-zero code is logged as a business failure;
        // code 0 skips both the log and the RequestTrace clear.
        if (response.code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to RequestTrace.xid(),
                    "requestUrl" to (url ?: ""),
                    "requestMethod" to (method ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
            RequestTrace.clear()
        }
        // Returned even when the code is non-zero, so callers must check code themselves.
        return response
    }
}
