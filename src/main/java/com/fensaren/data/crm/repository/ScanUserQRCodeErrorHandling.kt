/*
 * Sends a scan request for the given crmUserId and always hands back a BaseModel<Any>, whether the
 * call succeeds, returns an error code or throws. Request details are first taken from the trace
 * after a successful call. If the call throws, they are rebuilt from the HttpException's okhttp
 * request, with the trace used when that yields no URL. A 401 clears the session only when it was
 * sent with the token currently cached. Every failure is logged with the request details, and the
 * shared RequestTrace is reset after any logged error.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException
import app.log.ErrorReporter
import app.log.RequestTrace

internal suspend fun scanUserQRCodeWithErrorHandling(repo: CRMRepository, crmUserId: String): BaseModel<Any> {
        // Declared outside the try so values already read from the trace are still known in the error path.
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        // If this call throws, the trace reads below are skipped, so the three request variables
        // stay null until the catch fills them.
        val result = try {
            val response = repo.crmApi.scanUserQRCode(crmUserId)
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
            response
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()
            // A non-HTTP failure, such as an I/O error, leaves httpException null and skips every
            // status, header and body lookup below.
            val httpException = e as? HttpException
            val rawRequest = httpException?.response()?.raw()?.request
            if (httpException != null) {
                requestUrl = rawRequest?.url?.toString()
                requestMethod = rawRequest?.method
                // A request body longer than 8192 chars is cut to 8192 and marked
                // "...(truncated)"; a missing body or a failing writeTo leaves requestBody null.
                requestBody = rawRequest?.body?.let { body ->
                    try {
                        val buf = okio.Buffer()
                        body.writeTo(buf)
                        val s = buf.readString(Charsets.UTF_8)
                        if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                    } catch (_: Exception) { null }
                }
            }

            // Checks only the URL: if the raw request gave none, method and body are also
            // overwritten from the trace.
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
                    // Both checks are needed. A token that differs from the cache comes from an
                    // older request, and an empty cached token means no session exists to clear,
                    // so either case is only logged.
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
                // x-tid is read for any HTTP error code, not just 401; if it is absent, the phase
                // 1 log uses RequestTrace.current.xid().
                xid = httpException.response()?.headers()?.get("x-tid")
                errorBodyStr = try {
                    httpException.response()?.errorBody()?.let { body ->
                        body.source().use { source ->
                            val buffer = okio.Buffer()
                            val len = body.contentLength()
                            // minOf caps a known length at 8192, so a 20000-byte error body is
                            // read up to its first 8192 bytes; -1 for an unknown length also
                            // requests 8192.
                            source.read(buffer, if (len >= 0) minOf(8192, len) else 8192)
                            buffer.readUtf8()
                        }
                    }
                } catch (_: Exception) { null }
            }

            val exceptionResult = ApiException.from(e)
            // The response type is fixed by ApiException, and its code and msg are both logged and
            // returned to the caller.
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
            // Reset happens after the phase 1 log, because the log itself may still read the
            // trace's xid.
            RequestTrace.current.clear()
            return resp
        }

        // Code 0 means success; any other code keeps the response but logs its msg, reason and
        // data as phase 2.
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

        // Reached only after a response arrived, with or without a phase 2 log.
        return result
}
