/*
 * Fetches the kiosk setting for one shop through the repository's shop API and always hands the
 * caller a BaseModel rather than an exception. A returned response with a non-zero code is
 * reported as phase 2, with request details read from RequestTrace.CurrentRequest, and then
 * returned unchanged. A thrown error is rethrown if it is a cancellation. Otherwise the code
 * gathers request details, the x-tid header and a capped error body, may call
 * SessionManager.onUnauthorized on a 401, and reports and returns the response that ApiException
 * builds. Both the phase 1 and phase 2 paths clear RequestTrace.CurrentRequest after reporting.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.shop.model.KioskSettingModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.io.use
import kotlin.coroutines.cancellation.CancellationException

/**
 * Loads the kiosk setting for one shop and never lets an error other than a cancellation escape: a
 * business error is reported and returned as is, and any other thrown error becomes a response
 * built by ApiException.
 */
internal class KioskSettingLoader(
    private val repository: ShopRepository,
    private val shopId: String
) {
    suspend fun load(): BaseModel<KioskSettingModel> {
        return try {
            // Any throwable from this call, such as a Retrofit HttpException for a non-2xx status
            // or an I/O failure, is handled by the catch block below.
            val response = repository.shopApi.getKioskSetting(shopId)
            // Inside apply, url(), method(), body() and xid() are called on
            // RequestTrace.CurrentRequest, so the phase 2 report takes its request details from
            // the trace.
            RequestTrace.CurrentRequest.apply {
                val requestUrl = url()
                val requestMethod = method()
                val requestBody = body()
                // Code 0 counts as success and returns with no report. E.g. code 1001 is reported
                // as phase 2 but the response is still returned, so the caller must check code
                // itself.
                if (response.code != 0) {
                    ErrorReporter.report(
                        "apiError",
                        params = mapOf(
                            "phase" to 2,
                            "code" to response.code,
                            "msg" to response.msg,
                            "reason" to response.reason,
                            "data" to response.data,
                            "xid" to xid(),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrace" to ErrorReporter.stackTrace()
                        ),
                        upload = true
                    )
                    // The trace is cleared only after a phase 2 report; a successful call leaves
                    // it as it is.
                    RequestTrace.CurrentRequest.apply { clear() }
                }
            }
            response
        } catch (throwable: Throwable) {
            // Rethrowing keeps coroutine cancellation working; turning it into a response would
            // let a cancelled caller carry on with an error model.
            if (throwable is CancellationException) throw throwable
            throwable.printStackTrace()
            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            if (throwable is HttpException) {
                // For an HttpException the URL and method come from the request attached to the
                // raw OkHttp response, which is the request that failed.
                val req = throwable.response()?.raw()?.request
                requestUrl = req?.url?.toString()
                requestMethod = req?.method
                // The request body is cut to 8 KiB for the report
                requestBody = try {
                    req?.body?.let {
                        val buffer = Buffer()
                        it.writeTo(buffer)
                        val raw = buffer.readString(Charsets.UTF_8)
                        // The limit counts characters, not bytes. E.g. a 10,000-character body
                        // keeps its first 8,192 characters plus the marker. A body that cannot be
                        // written out yields null instead of breaking the catch block.
                        if (raw.length > 8 * 1024) raw.substring(0, 8 * 1024) + "...(truncated)" else raw
                    }
                } catch (ignore: Exception) {
                    null
                }
            }
            // The trace is used when the throwable is not an HttpException or carries no URL; in
            // that case method and body also come from the trace.
            if (requestUrl == null) {
                requestUrl = RequestTrace.CurrentRequest.url()
                requestMethod = RequestTrace.CurrentRequest.method()
                requestBody = RequestTrace.CurrentRequest.body()
            }
            var xid: String? = null
            var httpMsg: String? = null
            if (throwable is HttpException) {
                if (throwable.code() == 401) {
                    // Dropping the Bearer prefix makes the header comparable with the stored
                    // token, e.g. "Bearer abc123" becomes "abc123".
                    val reqAuth = throwable.response()
                        ?.raw()?.request
                        ?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    val currentToken = SessionCache.userToken
                    // Only a 401 for the current, non-empty token invalidates the connection
                    if (reqAuth != currentToken || currentToken.isNullOrEmpty()) {
                        // E.g. header token abc123 while SessionCache holds xyz789 is reported
                        // with both tokens masked as ****c123 and ****z789, and the session is
                        // left alone.
                        ErrorReporter.report(
                            "Exception",
                            params = mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to maskToken(reqAuth),
                                "currentToken" to maskToken(currentToken),
                                "requestUrl" to (requestUrl ?: ""),
                                "requestMethod" to (requestMethod ?: ""),
                                "requestBody" to (requestBody ?: ""),
                                "stackTrack" to ErrorReporter.stackTrace()
                            )
                        )
                    } else {
                        // Reached only when the header token equals a non-empty stored token.
                        SessionManager.onUnauthorized()
                    }
                }
                // The x-tid response header is preferred for the report's xid; when it is missing,
                // the phase 1 report falls back to the trace's xid.
                xid = throwable.response()
                    ?.headers()
                    ?.get("x-tid")

                // If reading the error body fails, httpMsg is only left null; the report and the
                // returned response still go ahead.
                try {
                    httpMsg = throwable.response()
                        ?.errorBody()?.source()?.use {
                            val buffer = Buffer()
                            // contentLength() of -1 means unknown and falls back to 8192, while
                            // length 300 asks for 300 bytes. A single okio read may still return
                            // fewer bytes than asked.
                            val len = throwable.response()?.errorBody()?.contentLength() ?: 0L
                            // Reads at most 8 KiB of the error body
                            it.read(buffer, if (len >= 0L) minOf(8192L, len) else 8192L)
                            buffer.readUtf8()
                        }
                } catch (ignore: Exception) {
                    httpMsg = null
                }
            }
            // ApiException.from classifies the throwable. Its type name and the built response's
            // code and msg go into the phase 1 report, and that response is what load returns.
            val apiEx = ApiException.from(throwable)
            val resp = apiEx.toResponse()

            // This is reported for every non-cancellation throwable, including a 401 that was
            // already reported as ignored above.
            ErrorReporter.report(
                "apiError",
                params = mapOf(
                    "phase" to 1,
                    "exception" to throwable.javaClass.simpleName,
                    "e.code" to (if (throwable is HttpException) throwable.code() else ""),
                    "code" to resp.code,
                    "msg" to resp.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiEx.type.name,
                    "cause" to (throwable.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: RequestTrace.CurrentRequest.xid()),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // The trace is cleared only after the report has used its xid and request details as
            // fallbacks.
            RequestTrace.CurrentRequest.apply { clear() }
            resp
        }
    }

    // Keeps only the last characters of a token so it can be compared without being exposed
    private fun maskToken(token: CharSequence?): String? =
        token?.let { "****" + it.takeLast(4) }
}
