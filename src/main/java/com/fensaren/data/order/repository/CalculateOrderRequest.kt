/*
 * Calls orderApi.orderCalculate with the caller's params. It finds the request URL, method and
 * body either from the HttpException's raw OkHttp request or from RequestTrace.current, and
 * attaches them to each ErrorReporter report. A thrown error is reported as phase 1, and a
 * returned model with a nonzero code as phase 2. After either report RequestTrace.current is
 * cleared. A 401 carrying the current nonempty SessionCache.userToken calls
 * SessionManager.onUnauthorized.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.data.order.model.confirm.OrderCalculateModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ConnectionValidity
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Wraps orderCalculate so that failures other than cancellation come back as an error BaseModel
 * instead of being thrown. Both thrown errors and nonzero codes are reported.
 */
suspend fun OrderRepository.calculateOrderRequest(params: Map<String, @JvmSuppressWildcards Any>): BaseModel<OrderCalculateModel?> = run {
        // These are declared outside try so the success path and the catch block can both fill and
        // read them; each stays null until some source supplies it.
        var requestUrl: String? = null
        var requestMethod: String? = null
        // model and requestBody are vals assigned only inside try, and the catch always returns,
        // so the code after the catch sees both as assigned.
        val model: BaseModel<OrderCalculateModel?>
        val requestBody: String?
        try {
            model = orderApi.orderCalculate(params)
            // These are read after the call returns, and they feed only the phase 2 report.
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        } catch (e: Throwable) {
            // Rethrown so coroutine cancellation propagates instead of being turned into an error
            // model and reported.
            if (e is CancellationException) throw e
            e.printStackTrace()

            var errorRequestBody: String? = null
            if (e is HttpException) {
                // For HTTP errors the request OkHttp actually sent is reachable from the raw
                // response, and it is used before RequestTrace.
                val request = e.response()?.raw()?.request
                requestUrl = request?.url?.toString()
                requestMethod = request?.method
                if (request != null) {
                    errorRequestBody = try {
                        val body = request.body
                        if (body != null) {
                            val buffer = Buffer()
                            // An OkHttp RequestBody is read back by writing it into an okio
                            // Buffer; any exception here only leaves the body null.
                            body.writeTo(buffer)
                            val text = buffer.readString(Charsets.UTF_8)
                            // Long bodies are cut to keep the report small
                            if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                        } else {
                            null
                        }
                    } catch (ex: Exception) {
                        null
                    }
                }
            }
            // Non-HTTP errors, or an HttpException whose raw request gave no URL, fall back to the
            // values held by RequestTrace.current.
            if (requestUrl == null) {
                requestUrl = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                errorRequestBody = RequestTrace.current.body()
            }

            // xid comes from the x-tid response header and httpMsg from the start of the error
            // body; both are null for non-HTTP errors.
            val (xid, httpMsg) = if (e is HttpException) {
                if (e.code() == 401) {
                    // The "Bearer " prefix is stripped so the raw token can be compared with
                    // SessionCache.userToken.
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    // The token is read after the failed call returned, so if the token changed
                    // while this request was in flight the two will not match and the 401 is only
                    // reported.
                    val currentToken = SessionCache.userToken
                    // Only a 401 for the current, non-empty token is acted on; others are logged and ignored
                    if (requestToken == currentToken && currentToken.length > 0) {
                        SessionManager.onUnauthorized()
                    } else {
                        // Tokens are reported masked to their last four characters, so a token
                        // ending in abcd1234 appears as ***1234.
                        val logger = ErrorReporter
                        logger.report(
                            "Exception",
                            mapOf(
                                "msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                                "currentToken" to "***" + currentToken.takeLast(4),
                                "requestUrl" to (requestUrl ?: ""),
                                "requestMethod" to (requestMethod ?: ""),
                                "requestBody" to (errorRequestBody ?: ""),
                                "stackTrack" to logger.stackTrace()
                            )
                        )
                    }
                }
                val tid = e.response()?.headers()?.get("x-tid")
                val message = try {
                    e.response()?.errorBody()?.source()?.use { source ->
                        val buffer = Buffer()
                        // An unknown length (-1) reads up to 8192 bytes and a known length of 300
                        // reads up to 300. A length of 0, or a missing error body, yields an empty
                        // string or null.
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                        buffer.readUtf8()
                    }
                } catch (ex: Exception) {
                    null
                }
                Pair(tid, message)
            } else {
                Pair(null, null)
            }

            // The returned error model comes from ApiException, so its code and msg are whatever
            // ApiException maps this throwable to.
            val apiException = ApiException.from(e)
            val errorResponse = apiException.toResponse()
            val logger = ErrorReporter
            logger.report(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e::class.java.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to errorResponse.code,
                    "msg" to errorResponse.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: RequestTrace.CurrentRequest.xid()),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (errorRequestBody ?: ""),
                    "stackTrace" to logger.stackTrace()
                ),
                upload = true
            )
            // Cleared only after the report has used the traced values.
            RequestTrace.current.clear()
            return@run errorResponse
        }
        // A response with a nonzero code is still returned to the caller unchanged; it is only
        // reported here as phase 2.
        if (model.code != 0) {
            val logger = ErrorReporter
            logger.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to model.code,
                    "msg" to model.msg,
                    "reason" to model.reason,
                    "data" to model.data,
                    "xid" to RequestTrace.CurrentRequest.xid(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to logger.stackTrace()
                ),
                upload = true
            )
            // This path and the catch path are the only ones that clear; a code 0 response leaves
            // RequestTrace.current as it is.
            RequestTrace.current.clear()
        }
        model
    }
