/*
 * Queries an offline-payment checkout through ghlPayApi and hands back a BaseModel rather than
 * rethrowing errors from the call. Request URL, method and body are kept in locals, taken from
 * RequestTrace or from the HttpException's raw request, so each error log can include them. A
 * thrown error is turned into a response by ApiException, logged as phase 1 and returned at once.
 * A returned response whose code is not 0 is logged as phase 2. RequestTrace is cleared on both
 * failure paths.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * Builds the request map from payment_id (the pre-checkout record id), payment_channel and
 * shop_id; the caller reads response.code, where 0 counts as success.
 */
internal suspend fun CheckoutRepository.queryOfflinePayCheckoutRequest(
    preCheckoutModel: PreCheckoutModel,
    paymentChannel: String,
    shopId: String
): BaseModel<CheckoutOfflinePayResultModel> {
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response = try {
        val result = ghlPayApi.queryOfflinePayCheckout(
            mapOf(
                "payment_id" to preCheckoutModel.preCheckoutRecordId,
                "payment_channel" to paymentChannel,
                "shop_id" to shopId
            )
        )

        requestUrl = RequestTrace.current.url()
        requestMethod = RequestTrace.current.method()
        requestBody = RequestTrace.current.body()

        result
    } catch (error: Throwable) {
        if (error is kotlin.coroutines.cancellation.CancellationException) throw error
        error.printStackTrace()

        // 更新请求详情（从 HttpException 获取）
        if (error is retrofit2.HttpException) {
            // On an HTTP error the details come from the request that actually went out; each
            // stays null when the response or request is absent.
            val appReq = error.response()?.raw()?.request
            requestUrl = appReq?.url?.toString()
            requestMethod = appReq?.method
            requestBody = try {
                val reqBody = appReq?.body
                if (reqBody != null) {
                    val buffer = okio.Buffer()
                    reqBody.writeTo(buffer)
                    val str = buffer.readString(Charsets.UTF_8)
                    // Caps the logged body: a 10,000-character body becomes its first 8192
                    // characters plus the marker; any error while reading it leaves the body null.
                    if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                } else null
            } catch (e: Exception) {
                null
            }
        }

        // requestUrl 仍为空时，改用 RequestTrace 记录的请求详情
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }

        // 提取 HTTP 401 异常中的 Authorization Token
        val (errorXid, httpMsg) = if (error is retrofit2.HttpException) {
            if (error.code() == 401) {
                // A 401 logs the user out only when the request's bearer token equals the
                // non-empty current token; a 401 for a request sent with an older or missing token
                // is only logged, showing just the last six characters of each token.
                val requestAuth = error.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                if (requestAuth == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestAuth?.takeLast(6),
                            "currentToken" to currentToken.takeLast(6),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            // When the server sends an x-tid header, it replaces the RequestTrace xid in the phase
            // 1 log.
            val xid = error.response()?.headers()?.get("x-tid")
            val msg = try {
                error.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    // Bounds the read of the error body: a length of 300 reads 300 bytes, 20,000
                    // reads 8192, and -1 (unknown) reads at most 8192; any read error makes
                    // httpMsg null.
                    val contentLength = error.response()?.errorBody()?.contentLength() ?: 0L
                    // 未知长度（负数）时最多读取 8192 字节
                    source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (e: Exception) { null }
            Pair(xid, msg)
        } else Pair(null, null)

        // Every throwable, HTTP or not, is mapped to a failure whose response is the value the
        // caller gets.
        val failure = ApiException.from(error)
        val response = failure.toResponse()

        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to error.javaClass.simpleName,
                "e.code" to (if (error is retrofit2.HttpException) (error as retrofit2.HttpException).code() else ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to failure.type.name,
                "cause" to (error.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (errorXid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )

        RequestTrace.clear()

        return response
    }

    // A call that did not throw but carries a non-zero code is a server-side failure, reported
    // with its reason and data.
    if (response.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.clear()
    }

    return response
}
