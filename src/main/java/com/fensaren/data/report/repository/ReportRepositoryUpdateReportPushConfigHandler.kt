/*
 * Wraps the updateReportPushConfig endpoint so that every non-cancellation outcome ends up as a
 * BaseModel and is reported to ErrorReporter. invoke calls run, which makes the request and only
 * then reads the URL, method and body that RequestTrace recorded. A thrown error goes to
 * handleError, which collects request details from the HttpException or from RequestTrace, reacts
 * to a 401, reads the error body and converts the error through ApiException; a reply with a
 * nonzero code is reported by run itself. Both reporting paths finish by clearing
 * RequestTrace.current.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.text.Charsets
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs one updateReportPushConfig call and reports any failure other than a cancellation. Such a
 * failure comes back as a BaseModel and is never thrown to the caller.
 */
class ReportRepositoryUpdateReportPushConfigHandler(private val params: Map<String, Any>) {
    /**
     * The trace is read only after the call returns, so when the call itself throws, url and
     * method are still null and handleError has to find them on its own.
     */
    private suspend fun run(): BaseModel<Any> {
        var url: String? = null
        var method: String? = null
        val result: BaseModel<Any>
        val body: String?
        try {
            result = ReportNetSource.getReportApi(null).updateReportPushConfig(params)
            val reqInfo = RequestTrace.CurrentRequest
            url = reqInfo.url()
            method = reqInfo.method()
            body = reqInfo.body()
        } catch (e: Throwable) {
            // Rethrowing keeps coroutine cancellation working; every other throwable becomes an
            // error response instead of propagating.
            if (e is CancellationException) throw e
            return handleError(e, url, method)
        }
        // The request went through but the server answered with a business error code
        if (result.code != 0) {
            val requestUrl = url
            val requestMethod = method
            val requestBody = body
            // Phase 2 marks a reply that arrived with a nonzero code, while phase 1 in handleError
            // marks a thrown error; missing request fields are sent as empty strings.
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to RequestTrace.CurrentRequest.xid(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // The trace is cleared only on this error branch; a reply with code 0 leaves it
            // untouched.
            RequestTrace.current.clear()
        }
        return result
    }

    /**
     * For an HttpException the url and method passed in are replaced by those of the raw request,
     * even when that gives null; RequestTrace fills all three fields only if url is still null
     * afterwards.
     */
    private fun handleError(e: Throwable, knownUrl: String?, knownMethod: String?): BaseModel<Any> {
        e.printStackTrace()
        var url: String? = knownUrl
        var method: String? = knownMethod
        var body: String? = null
        if (e is HttpException) {
            val originalRequest = e.response()?.raw()?.request
            url = originalRequest?.url?.toString()
            method = originalRequest?.method
            body = try {
                originalRequest?.body?.let {
                    val buffer = Buffer()
                    it.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    // A 10000-character body is logged as its first 8192 characters plus the
                    // truncation marker; any failure while writing the body leaves body null.
                    val maxBodySize = 8192
                    if (bodyStr.length > maxBodySize) {
                        bodyStr.substring(0, maxBodySize) + "...(truncated)"
                    } else bodyStr
                }
            } catch (ex: Exception) {
                null
            }
        }
        val reqInfo = RequestTrace.CurrentRequest
        // This is the path for every non-HTTP error, and it also overwrites method and body so the
        // three values come from the same source.
        if (url == null) {
            url = reqInfo.url()
            method = reqInfo.method()
            body = reqInfo.body()
        }

        var xTid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                val originalRequest = e.response()?.raw()?.request
                // A header without the Bearer prefix is compared unchanged, and a missing header
                // gives null, which never equals the non-empty current token.
                val requestToken = originalRequest?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // Only a 401 for the token currently in use invalidates the session
                val isCurrentToken = requestToken == currentToken && currentToken.isNotEmpty()
                if (isCurrentToken) {
                    SessionManager.onUnauthorized()
                } else {
                    // This report masks both tokens and, unlike the apiError reports, is sent
                    // without upload = true.
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(requestToken),
                            "currentToken" to maskToken(currentToken),
                            "requestUrl" to (url ?: ""),
                            "requestMethod" to (method ?: ""),
                            "requestBody" to (body ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            // When present, this server header replaces the traced xid in the phase 1 report.
            xTid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use {
                    val buffer = Buffer()
                    val length = e.response()?.errorBody()?.contentLength() ?: 0L
                    // Reads at most 8192 bytes: a known content length caps the read, and an
                    // unknown length of -1 allows up to 8192. A 20000-byte body yields only its
                    // first 8192 bytes. use closes the source, and any read error leaves httpMsg
                    // null.
                    it.read(buffer, if (length >= 0) length.coerceAtMost(8192L) else 8192L)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }

        // The returned value is whatever ApiException builds for this error; reporting inside also
        // lets the report include that result's code and msg before it is returned.
        val apiException = ApiException.from(e)
        return apiException.toResponse().also { result ->
            val requestUrl = url
            val requestMethod = method
            val requestBody = body
            // e.code is the HTTP status for an HttpException and an empty string for any other
            // error.
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to (if (e is HttpException) e.code() else ""),
                    "code" to result.code,
                    "msg" to result.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.let { it::class.java.simpleName } ?: "null"),
                    "xid" to (xTid ?: reqInfo.xid()),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            RequestTrace.current.clear()
        }
    }

    // Keeps only the last four characters so that tokens do not end up in reports
    private fun maskToken(token: CharSequence?): String? =
        token?.let { if (it.length > 4) "***" + it.takeLast(4) else "*".repeat(it.length) }

    /**
     * Lets callers run the handler by calling the instance, as handler().
     */
    suspend operator fun invoke() = run()
}
