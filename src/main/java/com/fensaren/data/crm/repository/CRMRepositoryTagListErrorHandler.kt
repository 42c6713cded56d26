/*
 * Fetches the CRM tag list and never lets an error escape, because a thrown failure comes back as
 * a BaseModel built by ApiException. Replies whose code is not 0 pass through but are reported as
 * phase 2, using the URL, method, body and xid from RequestTrace. In the catch path, request
 * details are read from the HttpException's raw request with RequestTrace as fallback, and a 401
 * carrying the current token clears SessionManager. The error body is read before the phase 1
 * report, and each report is followed by clearing RequestTrace.
 */
package com.fensaren.data.crm.repository

import com.fensaren.data.crm.model.CustomerTagModel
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

suspend fun CRMRepository.getTagListWithErrorHandler(params: Map<String, Any?>): BaseModel<BaseListModel<CustomerTagModel>> {
    return try {
        val result = this.crmApi.getTagList(params)
        val requestTraceInfo = RequestTrace.current
        val url = requestTraceInfo.url()
        val method = requestTraceInfo.method()
        val body = requestTraceInfo.body()
        // Only a nonzero code is reported, and a successful reply leaves RequestTrace untouched.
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
            // Any exception while copying the body yields null instead of replacing the error
            // being handled.
            requestBody = try {
                httpReq?.body?.let { body ->
                    val ob = Buffer()
                    body.writeTo(ob)
                    val bodyString = ob.readString(Charsets.UTF_8)
                    // Truncate request bodies longer than 8192 characters
                    if (bodyString.length > 8192) {
                        // A body of 9000 characters, say, keeps characters 0 to 8191 and gets the
                        // truncation marker appended.
                        bodyString.substring(0, 8192) + "...(truncated)"
                    } else {
                        bodyString
                    }
                }
            } catch (ex: Exception) {
                null
            }
        }
        // A null URL means no usable HttpException request, so method and body are also reloaded
        // from RequestTrace even if one of them was already set.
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
                // The Authorization header, with its Bearer prefix removed, is compared against
                // the cached token. Only a match with a non-empty token clears the session;
                // anything else is logged with each token cut down to its last four characters.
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
            // When this header is null, the phase 1 report uses RequestTrace's xid instead.
            xid = e.response()?.headers()?.get("x-tid")

            // Read the HTTP error body
            httpErrorBody = try {
                e.response()?.errorBody()?.let { errorBody ->
                    // Read at most 8 KB
                    val maxBytes = 8192L
                    errorBody.source().use { source ->
                        val buffer = okio.Buffer()
                        // The byte count is the content length capped at 8192, for example 120 for
                        // a 120-byte body, or 8192 when the length is unknown and reported as -1.
                        source.read(buffer, if (errorBody.contentLength() >= 0) minOf(maxBytes, errorBody.contentLength()) else maxBytes)
                        buffer.readUtf8()
                    }
                }
            } catch (ex: Exception) {
                null
            }
        }
        // The returned errorResponse carries the code and msg produced from the exception, which
        // the caller receives in place of a throw.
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
        // Clearing here keeps this failed request's details out of the next trace.
        RequestTrace.current.clear()
        errorResponse
    }
}
