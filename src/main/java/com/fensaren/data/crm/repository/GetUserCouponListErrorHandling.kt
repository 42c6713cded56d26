/*
 * Calls the coupon-list endpoint and turns every outcome into a BaseModel, so any Throwable from
 * the API call other than a CancellationException, which is rethrown, is caught and turned into a
 * response rather than thrown to the caller. On success
 * the URL, method and body come from RequestTrace.current. On failure they come first from the
 * HttpException's raw request, with the trace as fallback. A thrown error is converted through
 * ApiException into a response and logged as phase 1. A returned body whose code is not 0 is
 * logged as phase 2, and both error paths reset the trace, while a code-0 success leaves it
 * untouched.
 */
package com.fensaren.data.crm.repository

import com.fensaren.data.crm.model.UserCouponListModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException
import app.log.ErrorReporter
import app.log.RequestTrace

internal suspend fun getUserCouponListWithErrorHandling(repo: CRMRepository, params: Map<String, Any?>): BaseModel<BaseListModel<UserCouponListModel>> {
        // Declared outside the try so values already read from the trace are still known in the error path.
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        // The try is an expression whose value is the API response; the catch branch leaves the
        // function with its own return, so result only ever holds a response that actually
        // arrived.
        val result = try {
            val response = repo.crmApi.getUserCouponList(params)
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
            response
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()
            val httpException = e as? HttpException
            // Only an HttpException carries a retrofit Response whose raw okhttp request can be
            // inspected; for any other Throwable this is null.
            val rawRequest = httpException?.response()?.raw()?.request
            if (httpException != null) {
                requestUrl = rawRequest?.url?.toString()
                requestMethod = rawRequest?.method
                // The request body is written into an okio Buffer to read it as UTF-8 text, and a
                // write failure yields null instead of escaping the catch block. Example: a
                // 10000-char body is logged as its first 8192 chars plus "...(truncated)".
                requestBody = rawRequest?.body?.let { body ->
                    try {
                        val buf = okio.Buffer()
                        body.writeTo(buf)
                        val s = buf.readString(Charsets.UTF_8)
                        if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                    } catch (_: Exception) { null }
                }
            }

            // Falls back to the trace when no HttpException was thrown or its raw request gave no
            // URL.
            if (requestUrl == null) {
                val trace = RequestTrace.current
                requestUrl = trace.url()
                requestMethod = trace.method()
                requestBody = trace.body()
            }
            var requestToken: String? = null
            var xid: String? = null
            var errorBodyStr: String? = null

            if (httpException != null) {
                if (httpException.code() == 401) {
                    // Only a 401 for the current, non-empty token ends the session.
                    requestToken = httpException.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenCache.currentToken()
                    // Example: the header "Bearer abc123" gives requestToken "abc123", and the
                    // session is cleared only if TokenCache holds exactly "abc123". Otherwise the
                    // 401 is only logged, with both tokens masked to their last four chars, e.g.
                    // "***c123".
                    if (requestToken == currentToken && currentToken.isNotEmpty()) {
                        SessionManager.onUnauthorized()
                    } else {
                        ErrorReporter.report("Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                            "currentToken" to "***" + currentToken.takeLast(4),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        ))
                    }
                }
                // When this x-tid response header is present, it is preferred over the trace's xid
                // in the phase 1 log.
                xid = httpException.response()?.headers()?.get("x-tid")
                errorBodyStr = try {
                    httpException.response()?.errorBody()?.let { body ->
                        body.source().use { source ->
                            val buffer = okio.Buffer()
                            val len = body.contentLength()
                            // Reads at most 8192 bytes. With a known length of 300 it asks for
                            // 300, and with an unknown length of -1 it asks for 8192. use closes
                            // the source, and any read error leaves httpMsg null.
                            source.read(buffer, if (len >= 0) minOf(8192, len) else 8192)
                            buffer.readUtf8()
                        }
                    }
                } catch (_: Exception) { null }
            }

            val exceptionResult = ApiException.from(e)
            // This converted response is what the caller receives in place of a body from the
            // failed call.
            val resp = exceptionResult.toResponse()
            ErrorReporter.report("apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (httpException != null) httpException.code() else "",
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to errorBodyStr,
                "type" to exceptionResult.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true)
            // The trace is reset before the early return, matching the reset after a phase 2 log.
            RequestTrace.current.clear()
            return resp
        }

        // A response that arrived with a non-zero code counts as a business error: it is logged as
        // phase 2 with the request details captured in the try, yet still returned unchanged.
        if (result.code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to RequestTrace.current.xid(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            RequestTrace.current.clear()
        }

        return result
}
