/*
 * Runs the batch handling call for call-service records through the repository's api and maps
 * every outcome to a BaseModel, logging failures along the way. On a reply, a non-zero code
 * triggers a phase 2 report and the reply is still returned. On any throwable, a phase 1 report is
 * built from the failed request, a bounded read of the error body, and RequestTrace values. An
 * ApiException-derived model is returned. A 401 carrying the current non-empty token hands control
 * to SessionManager before that report.
 */
package com.fensaren.data.manage.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun CallServiceRepository.batchHandleCallServiceRecord(params: Map<String, Any>): BaseModel<Any> {
    var requestUrl: String? = null
    var requestMethod: String? = null
    return try {
        // The also block only observes the reply; whatever api returns is what the caller receives
        // on this path.
        api.batchHandleCallServiceRecord(params).also { response ->
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()

            val requestBody = RequestTrace.current.body()
            // A reply with code 0 skips logging and leaves RequestTrace untouched.
            if (response.code != 0) {
                ErrorReporter.report(
                    "apiError",
                    params = mapOf(
                        "phase" to 2,
                        "code" to response.code,
                        "msg" to response.msg,
                        "reason" to response.reason,
                        "data" to response.data,
                        "xid" to RequestTrace.current.xid(),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace(),
                    ),
                    upload = true
                )

                // Reset after the report so later calls do not see this request's trace.
                RequestTrace.clear()
            }
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var requestBody: String? = null
        // Request details are read back from the raw OkHttp response, which exists only for HTTP
        // errors.
        if (e is HttpException) {
            val response = e.response()
            val request = response?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val bodyString = buffer.readString(Charsets.UTF_8)
                    // Example: a 9000-char body is logged as 8192 chars followed by
                    // "...(truncated)"; anything up to 8192 is kept whole.
                    if (bodyString.length > 8192) bodyString.substring(0, 8192) + "...(truncated)" else bodyString

                }
            } catch (ignored: Exception) {
                null
            }
        }
        // A null URL here means no raw request was found, so all three values come from
        // RequestTrace instead.
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }
        var requestToken: String? = null
        if (e is HttpException && e.code() == 401) {
            val request = e.response()?.raw()?.request
            val requestAuth = request?.header("Authorization")
            // The header value minus its "Bearer " prefix is compared with the token cached now.
            requestToken = requestAuth?.removePrefix("Bearer ")
            val curToken = TokenCache.currentToken()
            // A mismatch or an empty cached token means the 401 belongs to an older or tokenless
            // request, so only a log entry is made and the session stays.
            if (requestToken == curToken && curToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                ErrorReporter.report(
                    "Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.takeLast(4),
                        "currentToken" to curToken.takeLast(4),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }
        val xidFromResponse = if (e is HttpException) {
            e.response()?.headers()?.get("x-tid")
        } else {
            null
        }

        val apiBody: String? = if (e is HttpException) {
            try {
                val sourceBody = e.response()?.errorBody()
                // use closes the error body source even if reading throws; any failure leaves
                // apiBody null.
                sourceBody?.source()?.use { source ->
                    val buffer = Buffer()
                    // Reads at most 8 KiB of the error body
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // A known length below 8192 limits the read to that length; a negative,
                    // unknown length falls back to 8192.
                    val maxLen = if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, maxLen)
                    buffer.readUtf8()
                }
            } catch (ignored: Exception) {
                null
            }
        } else {
            null
        }

        val apiException = ApiException.from(e)
        val errorModel = apiException.toResponse()
        // Phase 1 marks a thrown error; e.code is the HTTP status, or empty for non-HTTP
        // throwables.
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e::class.java.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to errorModel.code,
                "msg" to errorModel.msg,
                "httpMsg" to apiBody,
                "type" to apiException.type.name,
                "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                "xid" to (xidFromResponse ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ), upload = true
        )

        // Cleared on every thrown error, after the report has read xid and the other trace fields.
        RequestTrace.clear()
        return errorModel
    }
}
