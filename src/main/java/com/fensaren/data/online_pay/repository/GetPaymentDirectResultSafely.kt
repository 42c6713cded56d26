/*
 * Calls the payment-direct-result endpoint with the order, shop and pre-checkout ids, and always
 * hands back a BaseModel, turning a thrown failure into one through ApiException. A failure is
 * reported as phase 1, with request details taken from the HttpException or, failing that, from
 * RequestTrace.current. On a 401, the session is logged out only when the rejected token is the
 * current one. A response whose code is not 0 is reported as phase 2, using details read from the
 * trace right after the call. Either report is followed by clearing the trace.
 */
package com.fensaren.data.online_pay.repository

import com.fensaren.data.online_pay.model.PaymentDirectResultModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun OnlinePayRepository.getPaymentDirectResultSafely(
    id: String,
    shopId: String,
    preCheckoutId: String,
): BaseModel<PaymentDirectResultModel> {
    // These vals are assigned only inside try; the catch always returns, so below it they are
    // definitely set.
    val result: BaseModel<PaymentDirectResultModel>
    val requestUrl: String?
    val requestMethod: String?
    val requestBody: String?
    val trace = RequestTrace.current
    try {
        result = onlinePayApi.getPaymentDirectResult(mapOf("order_id" to id, "shop_id" to shopId, "pre_checkout_id" to preCheckoutId))
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        // 在异常消费前提取请求信息（上报后会清除）
        var reqUrl: String? = null
        var reqMethod: String? = null
        var reqBody: String? = null
        if (e is HttpException) {
            val req = e.response()?.raw()?.request
            reqUrl = req?.url?.toString()
            reqMethod = req?.method
            reqBody = try {
                req?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val str = buffer.readString(Charsets.UTF_8)
                    // Caps the logged body: a 10000-character body keeps its first 8192 characters
                    // plus the truncation marker.
                    if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                }
            } catch (_: Exception) { null }
        }
        // 如果没有从 HttpException 取到请求信息（Socket 异常等情况），从 RequestTrace 获取
        if (reqUrl == null) {
            val fallbackTrace = RequestTrace.current
            reqUrl = fallbackTrace.url()
            reqMethod = fallbackTrace.method()
            reqBody = fallbackTrace.body()
        }

        // 401总是从最新请求的角度进行更新，也就是只有最新的tokne获得了401才会进行更新
        var msg: String? = null
        var tid: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                val sendToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // A missing Authorization header gives a null sendToken, which never equals the
                // non-null current token, so such a 401 is only logged, with just the last six
                // characters of each token.
                if (sendToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report("Exception", mutableMapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to sendToken?.takeLast(6),
                        "currentToken" to currentToken.takeLast(6),
                        "requestUrl" to reqUrl.orEmpty(),
                        "requestMethod" to reqMethod.orEmpty(),
                        "requestBody" to reqBody.orEmpty(),
                        "stackTrack" to ErrorReporter.stackTrace()
                    ))
                }
            }
            tid = e.response()?.headers()?.get("x-tid")
            msg = try {
                e.response()?.errorBody()?.source()?.use { src ->
                    val buf = Buffer()
                    // Reads at most 8192 bytes of the error body: a length of 500 reads 500, a
                    // length of 20000 reads 8192, and an unknown length of -1 reads 8192.
                    val maxBytes = (e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it >= 0) minOf(8192L, it) else 8192L }
                    src.read(buf, maxBytes)
                    buf.readUtf8()
                }
            } catch (_: Exception) { null }
        }

        val apiException = ApiException.from(e)
        val baseModel = apiException.toResponse()
        // Uses the text "null" when the exception has no cause.
        val causeType = (e.cause)?.javaClass?.simpleName ?: "null"

        ErrorReporter.report("apiError", mutableMapOf(
            "phase" to 1,
            "exception" to (e.javaClass.simpleName),
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to baseModel.code,
            "msg" to baseModel.msg,
            "httpMsg" to msg,
            "type" to (apiException.type.name),
            "cause" to causeType,
            "xid" to (tid ?: RequestTrace.current.xid()),
            "requestUrl" to reqUrl.orEmpty(),
            "requestMethod" to reqMethod.orEmpty(),
            "requestBody" to reqBody.orEmpty(),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        RequestTrace.current.clear()
        return baseModel
    }
    // The call returned but the body carries a non-zero code, which is reported as phase 2 using
    // the details captured right after the call.
    if (result.code != 0) {
        ErrorReporter.report(
            "apiError",
            mutableMapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to trace.xid(),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to requestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        trace.clear()
    }
    return result
}
