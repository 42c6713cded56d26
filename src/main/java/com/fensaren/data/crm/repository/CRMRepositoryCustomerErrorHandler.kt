/*
 * Wraps the CRM customer-list call so callers get a BaseModel back instead of an exception. A
 * reply with a nonzero code is returned unchanged but logged as phase 2 with the request details
 * held by RequestTrace. For a thrown error, the URL, method and body are taken from the
 * HttpException or else from RequestTrace, and a 401 may end the session. The error is then logged
 * as phase 1 and converted into a response by ApiException. RequestTrace is cleared after either
 * kind of logged failure.
 */
package com.fensaren.data.crm.repository

import com.fensaren.data.crm.model.CustomerModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun CRMRepository.getCustomerWithErrorHandler(queryParams: Map<String, Any?>): BaseModel<BaseListModel<CustomerModel>> {
    return try {
        val result = this.crmApi.getCustomerList(queryParams)
        val requestTraceInfo = RequestTrace.current
        val url = requestTraceInfo.url()
        val method = requestTraceInfo.method()
        val body = requestTraceInfo.body()
        // A code of 0 counts as success, and that path neither logs nor clears RequestTrace.
        if (result.code != 0) {
            ErrorReporter.report(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to requestTraceInfo.xid(),
                    "requestUrl" to (url ?: ""),
                    "requestMethod" to (method ?: ""),
                    "requestBody" to (body ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ), upload = true
            )
            requestTraceInfo.clear()
        }
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        if (e is HttpException) {
            val httpReq = e.response()?.raw()?.request
            requestUrl = httpReq?.url?.toString()
            requestMethod = httpReq?.method
            // Writing the body into a Buffer can throw, and any failure just leaves the body null
            // so logging still goes ahead.
            requestBody = try {
                httpReq?.body?.let { body ->
                    val ob = Buffer()
                    body.writeTo(ob)
                    val bodyString = ob.readString(Charsets.UTF_8)
                    // Truncate request bodies longer than 8192 characters
                    if (bodyString.length > 8192) {
                        // For example, a 10000-character body is logged as its first 8192
                        // characters plus the truncation marker.
                        bodyString.substring(0, 8192) + "...(truncated)"
                    } else {
                        bodyString
                    }
                }
            } catch (ex: Exception) {
                null
            }
        }
        // Without an HttpException, or when its request gave no URL, all three fields come from
        // RequestTrace together, replacing any method or body found above.
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }
        var xid: String? = null

        // Capture the HTTP error body
        var httpErrorBody: String? = null

        if (e is HttpException) {
            val code401 = e.code()
            if (code401 == 401) {
                val req401 = e.response()?.raw()?.request
                val requestToken = req401?.header("Authorization")?.removePrefix("Bearer ")
                // A missing Authorization header gives a null requestToken that never matches, and
                // an empty cached token also fails the check, so in both cases the 401 is only
                // logged, showing just the last four characters of each token.
                val currentToken = TokenCache.currentToken()
                // Only a 401 for the current, non-empty token ends the session
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                            "currentToken" to ("***" + currentToken.takeLast(4)),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            // The x-tid response header is preferred, and the phase 1 log falls back to
            // RequestTrace's xid when it is absent.
            xid = e.response()?.headers()?.get("x-tid")

            // Read the HTTP error body
            httpErrorBody = try {
                e.response()?.errorBody()?.let { errorBody ->
                    // Read at most 8 KB
                    val maxBytes = 8192L
                    errorBody.source().use { source ->
                        val buffer = okio.Buffer()
                        // With a known length of 300 bytes this asks for min(8192, 300) = 300
                        // bytes; an unknown length is reported as -1, so the full cap of 8192 is
                        // asked for.
                        source.read(buffer, if (errorBody.contentLength() >= 0) minOf(maxBytes, errorBody.contentLength()) else maxBytes)
                        buffer.readUtf8()
                    }
                }
            } catch (ex: Exception) {
                null
            }
        }
        // The exception becomes the return value, so callers see errors through the code and msg
        // fields rather than as a throw.
        val apiError = ApiException.from(e)
        val errorResponse = apiError.toResponse()
        var cause = e.cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpErrorBody,
                "type" to apiError.type.name,
                "cause" to cause,
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ), upload = true
        )
        // Cleared so the next request does not inherit this one's URL, method or body.
        RequestTrace.current.clear()
        errorResponse
    }
}
