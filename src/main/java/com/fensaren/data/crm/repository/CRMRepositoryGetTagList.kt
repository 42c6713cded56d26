/*
 * Loads the CRM tag list for the supplied params and passes crmApi's reply straight back to the
 * caller, with reporting layered around it. Success is judged only by the reply's code field,
 * while thrown errors take the catch path. That path builds a request description and checks a 401
 * against the token stored in SessionCache. It then reads at most 8192 bytes of the HTTP error
 * body and converts the throwable into a reply through ApiException. RequestTrace.CurrentRequest
 * is shared state read by both paths and cleared after each apiError report.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.crm.model.CustomerTagModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * Throws only on cancellation: every other failure becomes a BaseModel through ApiException with a phase 1 log. A reply
 * with a non-zero code is returned unchanged after a phase 2 log.
 */
suspend fun CRMRepository.getTagList(
        params: Map<String, @JvmSuppressWildcards Any>
    ): BaseModel<BaseListModel<CustomerTagModel?>> =
        try {
            // No retry or mapping happens on this path: whatever BaseModel getTagList yields is
            // the result.
            crmApi.getTagList(params)
                .also { response ->
                    RequestTrace.CurrentRequest.let {
                        // URL, method and body are read before the code check, though they are
                        // only used when the code is non-zero.
                        val requestUrl = it.url()
                        val requestMethod = it.method()
                        val requestBody = it.body()
                        if (response.code != 0) {
                            ErrorReporter.report(
                                "apiError",
                                mutableMapOf(
                                    "phase" to 2,
                                    "code" to response.code,
                                    "msg" to response.msg,
                                    "reason" to response.reason,
                                    "data" to response.data,
                                    "xid" to it.xid(),
                                    "requestUrl" to (requestUrl ?: ""),
                                    "requestMethod" to (requestMethod ?: ""),
                                    "requestBody" to (requestBody ?: ""),
                                    "stackTrace" to ErrorReporter.stackTrace()
                                ),
                                upload = true)
                            // Clearing follows the phase 2 report, so that report has already
                            // taken the xid and request fields.
                            it.clear()
                        }
                    }
                }
        } catch (e: Throwable) {
            // Rethrowing keeps structured cancellation working; without it a cancelled call would
            // come back as an ordinary error reply.
            if (e is CancellationException) throw e
            var httpMsg: String? = null
            var xid: String? = null
            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            // Printing happens for every non-cancellation failure, before any classification.
            e.printStackTrace()
            val isHttpException = e is HttpException
            if (isHttpException) {
                val request = (e as HttpException).response()?.raw()?.request
                requestUrl = request?.url?.toString()
                requestMethod = request?.method
                // A request without a body, such as a GET, gives a null requestBody. A body longer
                // than 8192 characters is cut to 8192 and the truncation suffix is appended. An
                // exception while writing it to the Buffer also gives null.
                requestBody = request?.body?.let { body ->
                    try {
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        buffer.readString(Charsets.UTF_8).let { text ->
                            if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                        }
                    } catch (ex: Exception) { null }
                }
            }
            // Non-HTTP failures reach this fallback and take URL, method and body from
            // CurrentRequest.
            if (requestUrl == null) {
                RequestTrace.CurrentRequest.let {
                    requestUrl = it.url()
                    requestMethod = it.method()
                    requestBody = it.body()
                }
            }
            if (isHttpException && (e as HttpException).code() == 401) {
                // The header value is compared with the Bearer prefix removed; a header without
                // that prefix is compared as it is.
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // Only a 401 for the current, non-empty token invalidates the session
                if (requestToken != currentToken || currentToken.isEmpty()) {
                    // Reached when the 401 belongs to a different token or when no token is
                    // stored. The session is left alone, and the mismatch is logged with masked
                    // tokens that show only their last four characters.
                    ErrorReporter.report(
                        "Exception",
                        mutableMapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                            "currentToken" to "***" + currentToken.takeLast(4),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        ))
                } else {
                    // Reached only when the request carried exactly the current, non-empty token.
                    SessionManager.onUnauthorized()
                }
            }
            if(isHttpException) {
                // x-tid is read from the HTTP response headers here and later preferred over
                // CurrentRequest's xid in the phase 1 report.
                xid = (e as HttpException).response()?.headers()?.get("x-tid")
                val errorBody = e.response()?.errorBody()
                val httpMsgString = try {
                    errorBody?.source()?.use { src ->
                        val buffer = Buffer()
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // A known length bounds the read, up to 8192 bytes, while an unknown
                        // length of -1 falls back to 8192. For example, 5000 bytes gives 5000 and
                        // 12000 gives 8192.
                        val maxBytes = if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L
                        src.read(buffer, maxBytes)
                        // use closes the source after reading, and a read failure makes httpMsg
                        // null instead of escaping the catch block.
                        buffer.readUtf8()
                    }
                } catch (ex: Exception) { null }
                httpMsg = httpMsgString
            }
            // ApiException.from classifies the throwable. Its type name and the reply's code and
            // msg go into the report alongside the raw HTTP status.
            val apiException = ApiException.from(e)
            apiException.toResponse()
                .also {
                    ErrorReporter.report(
                        "apiError",
                        mutableMapOf(
                            "phase" to 1,
                            "exception" to e.javaClass.simpleName,
                            "e.code" to if(isHttpException) (e as HttpException).code() else "",
                            "code" to it.code,
                            "msg" to it.msg,
                            "httpMsg" to httpMsg,
                            "type" to apiException.type.name,
                            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                            "xid" to (xid ?: RequestTrace.CurrentRequest.xid()),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrace" to ErrorReporter.stackTrace()
                        ),
                        upload = true)
                    // Clearing comes last, after both the xid fallback and the request fields have
                    // been taken.
                    RequestTrace.CurrentRequest.clear()
                    }
        }
