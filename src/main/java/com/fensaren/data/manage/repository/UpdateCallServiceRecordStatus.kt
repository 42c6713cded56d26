/*
 * Sends a call-service record status update through the repository's api and always returns a
 * BaseModel, reporting failures to ErrorReporter. A normal reply is returned unchanged, but a non-zero
 * code is first reported as phase 2 with the details RequestTrace holds. A thrown error is
 * reported as phase 1, and may end the session on a 401. For a thrown error, URL, method and body
 * come from the failed HTTP request if there is one, else from RequestTrace. RequestTrace is read
 * before each clear call, since clearing wipes the trace.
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

internal suspend fun CallServiceRepository.updateCallServiceRecordStatus(params: Map<String, Any>): BaseModel<Any> {
    // Declared outside try so the catch block keeps whatever the success path already copied from
    // RequestTrace.
    var requestUrl: String? = null
    var requestMethod: String? = null
    return try {
        api.updateCallServiceRecordStatus(params).also { response ->
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()

            val requestBody = RequestTrace.current.body()
            // Zero means success; any other code is reported as phase 2, yet the response still
            // goes back to the caller unchanged.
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

                // Clearing happens only on this branch; a zero-code reply leaves RequestTrace as
                // it was.
                RequestTrace.clear()
            }
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var requestBody: String? = null
        // Only an HttpException carries the raw OkHttp request; any other throwable falls through
        // to the RequestTrace values below.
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
                    // Capped for the log: a 10000-char body becomes its first 8192 chars plus
                    // "...(truncated)"; a failed write yields null.
                    if (bodyString.length > 8192) bodyString.substring(0, 8192) + "...(truncated)" else bodyString

                }
            } catch (ignored: Exception) {
                null
            }
        }
        // The body is taken from RequestTrace only in this case, so an HTTP error whose request
        // had no body keeps null here.
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }
        var requestToken: String? = null
        if (e is HttpException && e.code() == 401) {
            val request = e.response()?.raw()?.request
            val requestAuth = request?.header("Authorization")
            requestToken = requestAuth?.removePrefix("Bearer ")
            val curToken = TokenCache.currentToken()
            // The session ends only when the 401 came back for the token still cached and that
            // token is non-empty; otherwise the 401 is just logged, with only the last 4 chars of
            // each token.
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
        // When the server sent an x-tid header, it wins over RequestTrace.current.xid() in the phase 1
        // report.
        val xidFromResponse = if (e is HttpException) {
            e.response()?.headers()?.get("x-tid")
        } else {
            null
        }

        val apiBody: String? = if (e is HttpException) {
            try {
                val sourceBody = e.response()?.errorBody()
                sourceBody?.source()?.use { source ->
                    val buffer = Buffer()
                    // Reads at most 8 KiB of the error body
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // Example: a 300-byte body gives maxLen 300, a 20000-byte one 8192, and an
                    // unknown length of -1 also 8192.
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

        // The throwable is turned into a BaseModel that is returned in place of throwing.
        val apiException = ApiException.from(e)
        val errorModel = apiException.toResponse()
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

        RequestTrace.clear()
        return errorModel
    }
}
