/*
 * Sends the change-order-table request through repository.tableApi and always gives the caller a
 * BaseModel rather than a thrown error, except on cancellation. When the server answers, invoke
 * returns its result as is, but a nonzero code is first logged as a phase 2 apiError using the
 * request details held in the shared RequestTrace.current. Any Throwable other than cancellation
 * goes to handleFailure instead. It collects the URL, method and body from the HttpException, or
 * from RequestTrace.current when those are missing. It clears the session only for a 401 carrying
 * the current token, logs a phase 1 apiError and converts the error through ApiException. Both
 * paths call reset() on RequestTrace.current only after its values have been read.
 */
package com.fensaren.data.table.repository

import com.fensaren.data.table.model.ChangeTableResultModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal class ChangeOrderTableCall(
    private val repository: TableRepository,
    private val params: Map<String, Any?>,
) {
    /**
     * The result's code decides only whether logging happens; code 0 skips logging and leaves
     * RequestTrace.current untouched.
     */
    suspend operator fun invoke(): BaseModel<ChangeTableResultModel> {
        return try {
            val result = repository.tableApi.changeOrderTable(params)
            // The typed result carries no request details, so URL, method, body and xid are taken
            // from the shared trace.
            val info = RequestTrace.current
            val requestUrl = info.url()
            val requestMethod = info.method()
            val requestBody = info.body()
            // A nonzero code means the server answered but refused the change; the result is still
            // returned after the log entry.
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
                // The reset must come after the log call, because the map above reads xid() and
                // the other trace values.
                info.clear()
            }
            result
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            // Every Throwable other than cancellation, not only HTTP errors, is turned into a
            // BaseModel here.
            handleFailure(e)
        }
    }

    private fun handleFailure(e: Throwable): BaseModel<ChangeTableResultModel> {
        e.printStackTrace()

        // All four start null, so a failure that is not an HttpException falls through to the
        // trace fallback below.
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        var scopedXid: String? = null
        val httpEx = e as? HttpException
        if (httpEx != null) {
            // The request comes from the raw OkHttp response, so it describes the request that
            // produced this error.
            val req = httpEx.response()?.raw()?.request
            requestUrl = req?.url?.toString()
            requestMethod = req?.method
            // The body is written into a fresh Okio buffer; any exception while writing leaves
            // requestBody null.
            requestBody = try {
                req?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    // Example: a body of 10000 characters is logged as its first 8192 plus
                    // "...(truncated)"; a body of 8192 or fewer is kept whole.
                    if (bodyStr.length > 8192) bodyStr.substring(0, 8192) + "...(truncated)" else bodyStr
                }
            } catch (_: Exception) {
                null
            }
        }
        // With no URL from the response, all three fields are replaced from the trace, even a body
        // that was already read above.
        if (requestUrl == null) {
            val info = RequestTrace.current
            requestUrl = info.url()
            requestMethod = info.method()
            requestBody = info.body()
        }
        // Only a 401 for the token currently in use ends the session; stale or empty ones are just logged.
        if (httpEx != null && httpEx.code() == 401) {
            // removePrefix leaves a header without "Bearer " unchanged, so the whole header value
            // is then compared.
            val reqToken = httpEx.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // Example: request token "abc" against current token "xyz" does not match, so only a
            // log entry is written; an empty current token never clears the session.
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
            // When present, the x-tid response header is logged as xid in place of the trace's
            // xid().
            scopedXid = httpEx.response()?.headers()?.get("x-tid")
            readErrorBody(httpEx)
        } else {
            null
        }
        // resp is what the caller receives, so its code and msg come from ApiException's mapping
        // of e, not directly from the HTTP status.
        val exception = ApiException.from(e)
        val resp = exception.toResponse()
        // The literal string "null" is logged when e has no cause.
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
        RequestTrace.current.clear()
        return resp
    }

    // Keeps only the last few characters so tokens can be compared without being logged in full.
    private fun maskToken(token: CharSequence?): String? =
        token?.let { if (it.length > 8) "***" + it.takeLast(4) else "***" }

    // Reads at most 8 KB of the error response body.
    private fun readErrorBody(e: HttpException): String? {
        return try {
            // A missing response or body returns null before anything is read.
            val source = e.response()?.errorBody()?.source() ?: return null
            source.use { buffer ->
                val sink = Buffer()
                // A body that is missing at this point counts as length 0, so nothing is read.
                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                // A contentLength of -1 means unknown and falls back to the 8192 cap; for example,
                // 20000 reads 8192 and 300 reads 300.
                buffer.read(sink, if (contentLength >= 0) minOf(8192L, contentLength) else 8192L)
                sink.readUtf8()
            }
        } catch (_: Exception) {
            // Any read error gives null, and that null is what the log shows as httpMsg.
            null
        }
    }
}
