/*
 * Runs printerApi.queryLocalPrinterSetting with the given query map and returns the decoded
 * BaseModel. The request URL, method and body are gathered into local variables: from
 * RequestTrace.current after a successful call, or from the HttpException's raw request after a
 * failure. A thrown failure is classified by ApiException, reported with upload through
 * ErrorReporter, and its response is returned in place of the call's result. A returned model
 * whose code is not 0 is also reported. RequestTrace.current is cleared after each of these
 * reports.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.printer.model.LocalPrinterModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

public suspend fun PrinterRepository.queryLocalPrinterSettingHandler(queries: Map<String, String>): BaseModel<LocalPrinterModel> {
    // These three stay null until either the success path or the catch block fills them, and both
    // reports fall back to an empty string for any that are still null.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val model = try {
        // The also block runs only when the call returns normally, so on success the request
        // details come from RequestTrace.current.
        printerApi.queryLocalPrinterSetting(queries).also {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }
    } catch (e: Throwable) {
        // Cancellation is rethrown before anything else so the coroutine still cancels and is
        // never reported as an API error.
        if (e is CancellationException) throw e
        e.printStackTrace()
        if (e is HttpException) {
            // For an HTTP error the request is taken from the raw OkHttp response; it is null when
            // there is no raw response.
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = Buffer()
                    // Copying the body can throw; the catch turns that into a null body so the
                    // error handling still runs.
                    body.writeTo(buffer)
                    val content = buffer.readString(Charsets.UTF_8)
                    // The limit counts characters: a 10000-character body keeps its first 8192
                    // characters followed by the truncation marker.
                    if (content.length > 8192) {
                        "${content.substring(0, 8192)}...(truncated)"
                    } else {
                        content
                    }
                }
            } catch (ex: Exception) {
                null
            }
        }
        // This covers non-HTTP failures and HTTP errors without a raw request URL.
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }

        var requestXid: String? = null
        var httpErrorMsg: String? = null
        val isHttpException = e is HttpException
        if (isHttpException) {
            val httpException = e as HttpException
            if (httpException.code() == 401) {
                // The token sent with the failed request is compared to the one stored now, after
                // its Bearer prefix is removed.
                val requestAuthorization = httpException.response()
                    ?.raw()
                    ?.request
                    ?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // Only a 401 for the current, non-empty token invalidates the session
                val isStale = requestAuthorization == currentToken && currentToken.isNotEmpty()

                if (isStale) {
                    SessionManager.onUnauthorized()
                } else {
                    // A 401 for an older or empty token leaves the session in place and is only
                    // logged, with both tokens masked.
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(requestAuthorization),
                            "currentToken" to maskToken(currentToken),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        ),
                    )
                }
            }
            // The x-tid response header wins over RequestTrace.current.xid().
            requestXid = httpException.response()?.headers()?.get("x-tid")
            httpErrorMsg = try {
                val responseBody = httpException.response()?.errorBody()
                responseBody?.source()?.use { source ->
                    val buffer = Buffer()
                    // An error body of unknown length (-1) still reads up to 8192 bytes, and a
                    // missing body gives 0. A 500-byte body reads 500.
                    val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
                    val bytesToRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    // One read call, so fewer bytes than requested may arrive.
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (io: Exception) {
                // A failed read leaves httpErrorMsg null in the report.
                null
            }
        }
        // Every failure other than a cancellation becomes a BaseModel response and nothing else is
        // rethrown.
        val throwable = ApiException.from(e)
        val response = throwable.toResponse()
        // e.code is blank for failures that are not HttpException; xid comes from the x-tid header
        // when present.
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpErrorMsg,
                "type" to throwable.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (requestXid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        // The reset follows the report, which still reads RequestTrace.current.xid().
        RequestTrace.current.clear()
        return response
    }
    // The call itself succeeded here, but any code other than 0 is reported as phase 2 with the
    // model's fields.
    if (model.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        // The trace is cleared only on this path; a model with code 0 leaves it unchanged.
        RequestTrace.current.clear()
    }
    return model
}

// Tokens are reported only by their last characters.
private fun maskToken(token: CharSequence?): String? = when {
    token == null -> null
    // For example a 3-character token gives "***", and "abcdef12" gives "****ef12".
    token.length <= 4 -> "*".repeat(token.length)
    else -> "****" + token.takeLast(4)
}
