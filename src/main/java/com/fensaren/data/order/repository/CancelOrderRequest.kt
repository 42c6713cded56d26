/*
 * Cancels an order by sending the shop id, order id, reason enum and reason message to
 * orderApi.orderCancel. It returns the server's BaseModel or, for any thrown error except
 * cancellation, an error BaseModel built by ApiException, and never throws those errors. Request
 * URL, method and body come from the HttpException's raw OkHttp request when present, otherwise
 * from RequestTrace.current, and go into ErrorReporter reports. Thrown errors are reported as
 * phase 1 and nonzero response codes as phase 2, each followed by clearing RequestTrace.current. A
 * 401 with the current nonempty SessionCache.userToken calls SessionManager.onUnauthorized.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ConnectionValidity
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

@Suppress("UNCHECKED_CAST")
suspend fun OrderRepository.cancelOrderRequest(
        shopId: String,
        orderId: String,
        reasonEnum: String,
        reasonMessage: String
    ): BaseModel<Any?> {
        // These are kept outside try so both the success path and the catch block can set them
        // before reporting; null means no source provided a value.
        var requestUrl: String? = null
        var requestMethod: String? = null
        // Both are vals assigned only in try; because the catch block always returns, they are
        // assigned by the time the code after the catch runs.
        val model: BaseModel<Any?>
        val requestBody: String?
        try {
            // Each argument is sent unchanged under its snake_case key, and empty strings are
            // passed through as they are.
            val params = mapOf(
                "shop_id" to shopId,
                "order_id" to orderId,
                "reason_enum" to reasonEnum,
                "reason_message" to reasonMessage
            )
            model = orderApi.orderCancel(params)
            // These are read after orderCancel returns and are used only if the response carries a
            // nonzero code.
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        } catch (e: Throwable) {
            // Cancellation must keep propagating, so it is rethrown before any reporting or error
            // model is built.
            if (e is CancellationException) throw e
            e.printStackTrace()

            var errorRequestBody: String? = null
            if (e is HttpException) {
                // An HttpException exposes the exact OkHttp request through its raw response, so
                // that request is preferred over the trace.
                val request = e.response()?.raw()?.request
                requestUrl = request?.url?.toString()
                requestMethod = request?.method
                if (request != null) {
                    errorRequestBody = try {
                        val body = request.body
                        if (body != null) {
                            val buffer = Buffer()
                            // Writing the RequestBody into a Buffer reads it back as text; an
                            // exception while doing so leaves errorRequestBody null.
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
            // When no URL came from the HTTP request, such as for network or parsing errors, all
            // three values are taken from RequestTrace.current.
            if (requestUrl == null) {
                requestUrl = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                errorRequestBody = RequestTrace.current.body()
            }

            // For HTTP errors this pairs the x-tid header with up to 8192 bytes of the error body;
            // for any other throwable both are null.
            val (xid, httpMsg) = if (e is HttpException) {
                if (e.code() == 401) {
                    // Stripping "Bearer " leaves the raw token, and a missing header gives null,
                    // which never equals the nonnull current token.
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = SessionCache.userToken
                    // Only a 401 for the current, non-empty token is acted on; others are logged and ignored
                    if (requestToken == currentToken && currentToken.length > 0) {
                        SessionManager.onUnauthorized()
                    } else {
                        // The report keeps only the last four characters of each token, behind
                        // ***.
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
                        // A length of -1 means unknown and reads up to 8192 bytes; a known length
                        // below 8192 caps the read at that length.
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

            // ApiException decides the code and msg of the error model that the caller receives.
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
            // Clearing comes after the report so the report still sees the traced URL, method and
            // body.
            RequestTrace.current.clear()
            return errorResponse
        }
        // A code of 0 counts as success; any other code is reported, yet the model is still
        // returned to the caller.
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
            // RequestTrace.current is not cleared for successful responses.
            RequestTrace.current.clear()
        }
        return model
    }
