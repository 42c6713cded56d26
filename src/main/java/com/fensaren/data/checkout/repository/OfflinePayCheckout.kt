/*
 * Sends an offline-payment checkout request and always hands back a BaseModel instead of throwing.
 * The request parameters are built from the arguments, sent through the repository's checkoutApi,
 * and the request URL, method and body are captured for logging. A thrown error becomes a phase 1
 * apiError log and a response from ApiException. A response with a non-zero code becomes a phase 2
 * log. RequestTrace is read after the call and cleared after each error log, so it must describe
 * this request while the function runs.
 */
package com.fensaren.data.checkout.repository

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.checkout.request.GhlPayApi
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Completes the checkout of an offline payment and reports failed or rejected requests to the API error log.
 */
internal suspend fun offlinePayCheckoutOrLog(
    repository: CheckoutRepository,
    amount: Long,
    paymentId: String,
    paymentChannel: String,
    currency: String,
    shopId: String,
    accountNo: String,
    deviceId: String?,
    paymentMethod: String,
    commissionFeeAmount: Long?,
    commissionFeeName: String?,
    tipsAmount: Long,
    tipsRate: String?,
    edcType: String?,
    innerCheckoutData: Map<String, Any>?,
): BaseModel<CheckoutOfflinePayResultModel> {
    // Filled either from RequestTrace after the call or from the request inside an HttpException,
    // and used only in log entries.
    var reqUrl: String? = null
    var reqMethod: String? = null
    var reqBody: String? = null
    // Assigned only at the end of the try block, which is allowed because the catch block always
    // returns.
    val re: BaseModel<CheckoutOfflinePayResultModel>
    try {
        // These keys are always sent, and is_last_checkout is fixed to true.
        val instructOrderParam = mutableMapOf<String, Any>(
            "amount" to amount,
            "payment_id" to paymentId,
            "payment_channel" to paymentChannel,
            "currency" to currency,
            "shop_id" to shopId,
            "is_last_checkout" to true,
        )
        // At most one identifier is sent and account_no wins: with accountNo "A1" and deviceId
        // "D1" only account_no goes out, while with accountNo "" it sends device_id "D1".
        if (accountNo.isNotBlank()) instructOrderParam["account_no"] = accountNo
        else if (!deviceId.isNullOrBlank()) instructOrderParam["device_id"] = deviceId
        if (paymentMethod.isNotEmpty()) instructOrderParam["payment_method"] = paymentMethod
        if (commissionFeeAmount != null) instructOrderParam["commission_fee_amount"] = commissionFeeAmount
        if (commissionFeeName != null) instructOrderParam["commission_fee_name"] = commissionFeeName
        // A zero tip leaves tips_amount out of the request.
        if (tipsAmount > 0) instructOrderParam["tips_amount"] = tipsAmount
        if (!tipsRate.isNullOrBlank()) instructOrderParam["tips_rate"] = tipsRate
        if (!edcType.isNullOrBlank()) instructOrderParam["edc_type"] = edcType
        // The nested map is sent as a JSON string, not as a nested object.
        if (innerCheckoutData != null) instructOrderParam["inner_checkout_data"] = GsonUtils.toJson(innerCheckoutData)

        val api: GhlPayApi = repository.ghlPayApi
        re = api.offlinePayCheckout(instructOrderParam)
        // Read only after the call has returned, so it reflects the request that was just sent.
        reqUrl = RequestTrace.current.url()
        reqMethod = RequestTrace.current.method()
        reqBody = RequestTrace.current.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        var httpStatusCode: Int? = null
        if (e is HttpException) {
            httpStatusCode = e.code()
            val requestInfo = e.response()?.raw()?.request
            reqUrl = requestInfo?.url?.toString()
            reqMethod = requestInfo?.method
            // Reads the request body into a buffer and cuts it to 8192 characters plus a marker. A
            // body that cannot be written becomes null.
            reqBody = try {
                requestInfo?.body?.let { reqBody ->
                    val buffer = okio.Buffer()
                    reqBody.writeTo(buffer)
                    buffer.readString(kotlin.text.Charsets.UTF_8).let { if (it.length > 8192) it.substring(0, 8192) + "...(truncated)" else it }
                }
            } catch (ignored: Exception) { null }
        } else {
            reqBody = null
        }
        // Errors that are not HTTP errors, or HTTP errors without a raw request, fall back to
        // whatever RequestTrace recorded.
        if (reqUrl == null) {
            reqUrl = RequestTrace.current.url()
            reqMethod = RequestTrace.current.method()
            reqBody = RequestTrace.current.body()
        }

        var xid: String? = null
        var reason: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // The session is expired only when the 401 came from a request that carried the
                // current, non-empty token. A 401 from an older token is logged and otherwise
                // ignored.
                if (requestToken == currentToken && currentToken.isNotEmpty()) SessionManager.onUnauthorized()
                else ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (reqUrl ?: ""),
                        "requestMethod" to (reqMethod ?: ""),
                        "requestBody" to (reqBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace(),
                    )
                )
            }
            // A missing x-tid header later falls back to RequestTrace.current.xid() in the log.
            xid = e.response()?.headers()?.get("x-tid")
            reason = try {
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    // A missing error body length counts as 0, so nothing is read.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    // The read is capped at 8192 bytes: a length of 300 reads 300, and an unknown
                    // length (-1) asks for 8192. A single read call may return fewer bytes.
                    val bytesToRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (ignored: Exception) { null }
        }

        // Turns any throwable into the response the caller receives, so errors show up as a code
        // in the result rather than as an exception.
        val apiException = ApiException.from(e)
        val re = apiException.toResponse()

        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (httpStatusCode ?: ""),
                "code" to re.code,
                "msg" to re.msg,
                "httpMsg" to reason,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        // Cleared after logging so later requests do not log this request's trace data.
        RequestTrace.clear()

        return re
    }

    // A non-zero code means the server answered but rejected the checkout. The response is still
    // returned unchanged after it is logged.
    if (re.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to re.code,
                "msg" to re.msg,
                "reason" to re.reason,
                "data" to re.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        RequestTrace.clear()
    }

    return re
}

/** Keeps only the last few characters of a token so that tokens can be told apart in logs without exposing them. */
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length > 4) "***" + it.toString().takeLast(4) else "***" }
