/*
 * Runs the pre-checkout API call on the IO dispatcher and turns its outcome into a Result. On
 * success the request URL, method and body are read from RequestTrace. On failure they come from
 * the failed HTTP request, or from RequestTrace as a fallback. Thrown errors are reported as phase
 * 1 and non-zero response codes as phase 2, and RequestTrace is cleared after either report. A 401
 * ends the session only when it carries the current token. The final model's code then chooses the
 * success value or a specific exception type.
 */
package com.fensaren.data.online_pay.repository

import com.fensaren.project_common.net.SessionManager
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.checkout.exception.CheckoutSplitResponseDishesErrorException
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.online_pay.request.OnlinePayApi
import com.fensaren.data.order.exception.OrderStatusAbnormalException
import com.fensaren.data.order.exception.PaymentFailedException
import com.fensaren.module_data.R
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.net.NetSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class OnlinePayRepository(internal val onlinePayApi: OnlinePayApi) : NetSource {

    /**
     * Succeeds only when the final model has code 0 and non-null data. Thrown errors, apart from
     * cancellation, come back as a failure Result rather than propagating.
     */
    suspend fun preCheckout(checkoutParams: Map<String, Any>): Result<PreCheckoutModel> {

        val result = withContext(Dispatchers.IO) {
            // Kept outside the try so both the phase 1 and phase 2 reports can include the request
            // details.
            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            val model = try {
                onlinePayApi.preCheckout(checkoutParams).also {
                    // Read only after the call returns, so the phase 2 report below can use them.
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }
            } catch (e: Throwable) {
                // Rethrown so coroutine cancellation is not converted into an error model and
                // reported.
                if (e is CancellationException) throw e
                e.printStackTrace()
                // Prefer the request details carried by the failed HTTP response
                if (e is HttpException) {
                    val request = e.response()?.raw()?.request
                    requestUrl = request?.url?.toString()
                    requestMethod = request?.method
                    requestBody = if (request != null) {
                        try {
                            val body = request.body
                            if (body != null) {
                                val buffer = Buffer()
                                body.writeTo(buffer)
                                var text = buffer.readString(Charsets.UTF_8)
                                // For example, a 10000-character body keeps its first 8192
                                // characters plus the "...(truncated)" marker.
                                if (text.length > 8192) {
                                    text = text.substring(0, 8192) + "...(truncated)"
                                }
                                text
                            } else {
                                null
                            }
                        } catch (ex: Exception) {
                            // A failure while re-reading the body just drops it, so the original
                            // error is still reported.
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    // Non-HTTP errors have no response to read, so the body is cleared and the
                    // RequestTrace fallback below applies.
                    requestBody = null
                }
                // Also covers an HTTP error whose raw request was null.
                if (requestUrl == null) {
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }
                val (xid, httpMsg) = if (e is HttpException) {
                    // Only 401 responses take part in session handling; every HTTP error still
                    // collects its tid and error text below.
                    if (e.code() == 401) {
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = SessionCache.userToken
                        // Only a 401 for the token currently in use invalidates the session
                        if (requestToken == currentToken && currentToken.isNotEmpty()) {
                            SessionManager.onUnauthorized()
                        } else {
                            ErrorReporter.report(
                                "Exception",
                                mapOf(
                                    "msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    "requestToken" to maskToken(requestToken),
                                    "currentToken" to maskToken(currentToken),
                                    "requestUrl" to (requestUrl ?: ""),
                                    "requestMethod" to (requestMethod ?: ""),
                                    "requestBody" to (requestBody ?: ""),
                                    "stackTrack" to ErrorReporter.stackTrace()
                                )
                            )
                        }
                    }
                    // When present, this header value replaces RequestTrace.xid() in the report.
                    val tid = e.response()?.headers()?.get("x-tid")
                    val errorText = try {
                        e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            // Reads at most 8192 bytes. An unknown length of -1 asks for 8192, a
                            // length of 300 asks for 300, and a length of 0 reads nothing and
                            // gives an empty string.
                            source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                            buffer.readUtf8()
                        }
                    } catch (ex: Exception) {
                        // Failing to read the error body leaves httpMsg null instead of replacing
                        // the original exception.
                        null
                    }
                    Pair(tid, errorText)
                } else {
                    Pair(null, null)
                }
                // Converts the throwable into a model with an error code, so the mapping after
                // withContext treats it like a server response.
                val apiException = ApiException.from(e)
                val errorModel: BaseModel<PreCheckoutModel> = apiException.toResponse()
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to if (e is HttpException) e.code() else "",
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: RequestTrace.xid()),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                RequestTrace.clear()
                // Returns early from withContext, so a thrown error is never also reported as
                // phase 2.
                return@withContext errorModel
            }
            // The server answered, but with a non-zero business code. The model is still returned
            // and mapped below.
            if (model.code != 0) {
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to model.code,
                        "msg" to model.msg,
                        "reason" to model.reason,
                        "data" to model.data,
                        "xid" to RequestTrace.xid(),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                RequestTrace.clear()
            }
            model
        }

        // Code 0 with null data falls through to the when's else branch and yields
        // CommonApiException.
        if (result.code == 0 && result.data != null) {
            return Result.success(result.data!!)

        } else {
            //特殊code处理
            return when (result.code) {
                // Uses a localized string resource as the message instead of text from the server.
                1014 -> Result.failure(
                    PaymentFailedException(StringUtils.getString(R.string.ongoing_transaction_tips))
                )
                // Both codes pass the server's reason through as the exception message.
                21011, 21012 -> Result.failure(PaymentFailedException(result.reason))
                12009 -> Result.failure(OrderStatusAbnormalException())
                // Passes errorDishesItems from the response data, which may be null when data is
                // absent.
                12018 -> Result.failure(
                    CheckoutSplitResponseDishesErrorException(result.data?.errorDishesItems)
                )
                else -> Result.failure(CommonApiException())
            }
        }
    }

    // Keeps auth tokens out of error reports
    private fun maskToken(token: String?): String? =
        token?.let { "***" + it.takeLast(4) }
}
