/*
 * Sends the close-table request through repository.tableApi and converts every outcome except
 * cancellation into a BaseModel<Any> for the caller. A reply with a nonzero code is returned
 * unchanged, after a phase 2 apiError log built from the shared RequestTrace.current. Thrown errors
 * go to handleFailure. It takes the request details from the HttpException's raw request, or from
 * the trace when those are missing. It clears the session only on a 401 for the current non-empty
 * token, reads up to 8192 bytes of the error body and logs a phase 1 apiError. Both paths reset the
 * trace only after logging.
 */
package com.fensaren.data.table.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal class CloseTableCall(
    private val repository: TableRepository,
    private val params: Map<String, Any>,
) {
    /**
     * A code of 0 returns straight away without logging or resetting the trace.
     */
    suspend operator fun invoke(): BaseModel<Any> {
        return try {
            val result = repository.tableApi.closeTable(params)
            // Request URL, method, body and xid are not part of the result, so they are read from
            // the shared trace.
            val info = RequestTrace.current
            val requestUrl = info.url()
            val requestMethod = info.method()
            val requestBody = info.body()
            // The server replied but refused the close; the log records its code, msg, reason and
            // data along with the request.
            if (result.code != 0) {
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
                        "xid" to info.xid(),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace(),
                    ),
                    upload = true
                )
                // The reset follows the log because the entry above still needs the trace's
                // values.
                info.clear()
            }
            result
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            // The caller never sees an exception except on cancellation; a converted BaseModel
            // comes back instead.
            handleFailure(e)
        }
    }

    private fun handleFailure(e: Throwable): BaseModel<Any> {
        e.printStackTrace()

        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        var scopedXid: String? = null
        // A null here, for a network or parsing failure, skips both the raw-request extraction and
        // the 401 handling.
        val httpEx = e as? HttpException
        if (httpEx != null) {
            val req = httpEx.response()?.raw()?.request
            requestUrl = req?.url?.toString()
            requestMethod = req?.method
            // If serializing the request body throws, requestBody stays null and the trace may
            // supply it below.
            requestBody = try {
                req?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    // The 8192 limit counts characters, so a 9000-character body keeps 8192
                    // characters and gets the truncation marker appended.
                    if (bodyStr.length > 8192) bodyStr.substring(0, 8192) + "...(truncated)" else bodyStr
                }
            } catch (_: Exception) {
                null
            }
        }
        // This replaces URL, method and body together whenever the URL is still null.
        if (requestUrl == null) {
            val info = RequestTrace.current
            requestUrl = info.url()
            requestMethod = info.method()
            requestBody = info.body()
        }
        // Only a 401 for the token currently in use ends the session; stale or empty ones are just logged.
        if (httpEx != null && httpEx.code() == 401) {
            val reqToken = httpEx.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // A 401 for an older token, a missing Authorization header or an empty cached token
            // only writes a log entry with masked tokens.
            if (reqToken != null && reqToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(reqToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }
        val httpMsg = if (httpEx != null) {
            // The x-tid header from the error response takes priority over RequestTrace.current.xid()
            // in the log.
            scopedXid = httpEx.response()?.headers()?.get("x-tid")
            readErrorBody(httpEx)
        } else {
            null
        }
        // The returned resp comes from ApiException's conversion of e, so its code may differ from
        // the HTTP status logged as e.code.
        val exception = ApiException.from(e)
        val resp = exception.toResponse()
        val cause = e.cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (httpEx != null) httpEx.code() else "",
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to httpMsg,
                "type" to exception.type.name,
                "cause" to cause,
                "xid" to (scopedXid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        // The trace is reset on every failure path, after the phase 1 entry has read xid() from
        // it.
        RequestTrace.current.clear()
        return resp
    }

    // Keeps only the last few characters so tokens can be compared without being logged in full.
    private fun maskToken(token: CharSequence?): String? =
        token?.let { if (it.length > 8) "***" + it.takeLast(4) else "***" }

    // Reads at most 8 KB of the error response body.
    private fun readErrorBody(e: HttpException): String? {
        return try {
            // Without a response body source there is nothing to read, and null is returned.
            val source = e.response()?.errorBody()?.source() ?: return null
            source.use { buffer ->
                val sink = Buffer()
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // The limit is 8192 bytes, or the declared length if smaller; an unknown length of
                // -1 uses the full 8192.
                buffer.read(sink, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                sink.readUtf8()
            }
        } catch (_: Exception) {
            // An exception while reading gives a null httpMsg instead of failing the error
            // handling.
            null
        }
    }
}
