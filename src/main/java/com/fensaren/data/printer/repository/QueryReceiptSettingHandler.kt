/*
 * Runs printerApi.queryReceiptSetting for one shop id and returns its BaseModel. The request URL,
 * method and body are held in local variables, filled from RequestTrace.current when the call
 * returns or from the HttpException's raw request when it throws. A thrown failure is turned by
 * ApiException into the returned response and uploaded through ErrorReporter. A returned model
 * with a code other than 0 is reported too. After each report RequestTrace.current is cleared.
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.printer.model.ReceiptTemplateModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun PrinterRepository.queryReceiptSettingHandler(shopId: String): BaseModel<ReceiptTemplateModel> {
    // These start as null and are filled by whichever path runs. Reports use an empty string for
    // any value that was never found.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val model = try {
        // The also block runs only on normal return, so the trace is read only when the call
        // succeeds.
        printerApi.queryReceiptSetting(shopId).also {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }
    } catch (e: Throwable) {
        // Rethrowing cancellation keeps coroutine cancellation working instead of returning it as
        // an error model.
        if (e is CancellationException) throw e
        e.printStackTrace()
        if (e is HttpException) {
            // Request details for an HTTP error come from the raw OkHttp response attached to the
            // exception.
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = Buffer()
                    // Any exception while copying the body yields a null body, so a failure here
                    // does not stop the error report.
                    body.writeTo(buffer)
                    val content = buffer.readString(Charsets.UTF_8)
                    // Bodies longer than 8192 characters are cut: 9000 characters become the first
                    // 8192 characters plus the marker.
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
        // Fallback for non-HTTP failures, or an HTTP error whose raw request gave no URL.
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
                // The request's Authorization header with the Bearer prefix removed is compared to
                // the token stored now.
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
                    // When the tokens differ or the stored one is empty, the session stays and
                    // only a masked-token report is sent.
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
            // The x-tid response header takes precedence over RequestTrace.current.xid().
            requestXid = httpException.response()?.headers()?.get("x-tid")
            httpErrorMsg = try {
                val responseBody = httpException.response()?.errorBody()
                responseBody?.source()?.use { source ->
                    val buffer = Buffer()
                    // A body of unknown length (-1) reads up to 8192 bytes and a missing body
                    // gives 0; a 300-byte body reads 300.
                    val contentLength = httpException.response()?.errorBody()?.contentLength() ?: 0L
                    val bytesToRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    // This is a single read, which may return fewer bytes than requested.
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (io: Exception) {
                // If reading fails, httpMsg is reported as null.
                null
            }
        }
        // Any failure other than a cancellation is returned as a BaseModel response instead of
        // being rethrown.
        val throwable = ApiException.from(e)
        val response = throwable.toResponse()
        // Phase 1 covers thrown failures. e.code is left blank unless the failure is an
        // HttpException.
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
        // Resetting must come after the report, which reads RequestTrace.current.xid().
        RequestTrace.current.clear()
        return response
    }
    // The call succeeded, but any code other than 0 is reported as phase 2 with the model's code,
    // msg, reason and data.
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
        // Only this path and the failure path clear the trace; a model with code 0 leaves it in
        // place.
        RequestTrace.current.clear()
    }
    return model
}

// Tokens are reported only by their last characters.
private fun maskToken(token: CharSequence?): String? = when {
    token == null -> null
    // A token of 4 or fewer characters is fully starred ("abcd" gives "****"), and a longer one
    // keeps only its last four characters.
    token.length <= 4 -> "*".repeat(token.length)
    else -> "****" + token.takeLast(4)
}
