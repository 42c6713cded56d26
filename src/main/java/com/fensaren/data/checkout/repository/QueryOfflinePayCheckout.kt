/*
 * Sends an offline-pay checkout query built from the pre-checkout record, payment channel and shop
 * id, and catches failures of the call to return them as a BaseModel, rethrowing only coroutine
 * cancellation. A reply whose code is non-zero is reported as an apiError with phase 2, together
 * with the request details held in RequestTrace. A thrown error is reported with phase 1 and
 * converted to a failure model through ApiException. Its request URL, method and body come from
 * the HTTP failure when there is one, and otherwise from RequestTrace. A 401 calls
 * SessionManager.onUnauthorized only when the rejected request carried the current session token.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.checkout.model.CheckoutOfflinePayResultModel
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.min

suspend fun CheckoutRepository.queryOfflinePayCheckout(
    preCheckoutModel: PreCheckoutModel,
    paymentChannel: String,
    shopId: String
): BaseModel<CheckoutOfflinePayResultModel> {
    return try {
        // The map keys are the wire parameter names, so preCheckoutRecordId is sent as payment_id.
        ghlPayApi
            .queryOfflinePayCheckout(
                mapOf(
                    "payment_id" to preCheckoutModel.preCheckoutRecordId,
                    "payment_channel" to paymentChannel,
                    "shop_id" to shopId
                )
            )
            .also {
                // The trace values are read here, ahead of the clear call below; when code is 0
                // nothing is reported and the trace is left untouched.
                val url = RequestTrace.url()
                val method = RequestTrace.method()
                val body = RequestTrace.body()
                // A code of 0 counts as success. Any other code is a failure the server still
                // answered, so it is reported as phase 2, and also returns the model to the caller
                // unchanged.
                if(it.code != 0){
                    ErrorReporter.report(
                        "apiError",
                        mapOf(
                            Pair("phase", 2),
                            Pair("code", it.code),
                            Pair("msg", it.msg),
                            Pair("reason", it.reason),
                            Pair("data", it.data),
                            Pair("xid", RequestTrace.xid()),
                            Pair("requestUrl", url ?: ""),
                            Pair("requestMethod", method ?: ""),
                            Pair("requestBody", body ?: ""),
                            Pair("stackTrace", ErrorReporter.stackTrace())
                        ),
                        upload = true
                    )
                    RequestTrace.clear()
                }
            }
    }catch (e: Throwable) {
        // Cancellation has to propagate so the coroutine stops; catching it here would turn a
        // cancelled call into a failure model and a report.
        if (e is CancellationException) throw e
        e.printStackTrace()
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        if (e is HttpException) {
            // For HTTP errors the raw response holds the request as it was sent, so the logged
            // URL, method and body describe this exact call.
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = request?.body?.let {
                try {
                    val buffer = Buffer()
                    it.writeTo(buffer)
                    val s = buffer.readString(Charsets.UTF_8)
                    // Body text longer than 8192 characters is cut, e.g. a 10000-character body is
                    // logged as its first 8192 characters plus the truncation marker; a body that
                    // cannot be written yields null.
                    if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                } catch (e: Exception) {
                    null
                }
            }
        }
        // Non-HTTP failures, such as I/O errors, have no response, so the trace values fill in; an
        // HTTP failure whose request gave no URL also lands here.
        if (requestUrl == null) {
            requestUrl = RequestTrace.url()
            requestMethod = RequestTrace.method()
            requestBody = RequestTrace.body()
        }
        if (e is HttpException && e.code() == 401) {
            // The token the rejected request carried, minus the Bearer prefix, is compared with
            // the current session token, so a 401 for a request sent under an older token, or with
            // none, does not end the present session.
            val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            if(requestToken == currentToken && currentToken.isNotEmpty()){
                SessionManager.onUnauthorized()
            }else {
                // For example, a token ending in 9f3a appears as ***9f3a, and a missing request
                // token is reported as null.
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        Pair("msg", "收到旧请求或空请求的401，已忽略"),
                        // only the token tail is reported
                        Pair("requestToken", requestToken?.let { "***" + it.takeLast(4) }),
                        Pair("currentToken", "***" + currentToken.takeLast(4)),
                        Pair("requestUrl", requestUrl ?: ""),
                        Pair("requestMethod", requestMethod ?: ""),
                        Pair("requestBody", requestBody ?: ""),
                        Pair("stackTrack", ErrorReporter.stackTrace()),
                    ),
                )
            }
        }
        // The x-tid response header takes priority over RequestTrace.xid() in the report below.
        val errXid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        val failResReadStr = if(e is HttpException){
            try {
                e.response()?.errorBody()?.let { errorBody ->
                    errorBody.source().use { source ->
                        val buffer = Buffer()
                        // The read is capped: a declared length of 20000 reads at most 8192 bytes,
                        // 300 reads at most 300, and an unknown length of -1 falls back to 8192.
                        val length = e.response()?.errorBody()?.contentLength() ?: 0L
                        val readLength = if(length >= 0) min(8192L, length) else 8192L
                        source.read(buffer, readLength)
                        buffer.readUtf8()
                    }
                }
            }catch (e: Exception) {
                null
            }
        }else null
        // The converted model is both reported and returned, so the caller sees the same code and
        // msg that were logged.
        val convertException = ApiException.from(e)
        val failModel = convertException.toResponse()
        val errExceptionName = e.javaClass.simpleName
        val errInnerExceptionName = e.cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError",
            mapOf(
                Pair("phase", 1),
                Pair("exception", errExceptionName),
                Pair("e.code", if (e is HttpException) e.code() else ""),
                Pair("code", failModel.code),
                Pair("msg", failModel.msg),
                Pair("httpMsg", failResReadStr),
                Pair("type", convertException.type.name),
                Pair("cause", errInnerExceptionName),
                Pair("xid", errXid ?: RequestTrace.xid()),
                Pair("requestUrl", requestUrl ?: ""),
                Pair("requestMethod", requestMethod ?: ""),
                Pair("requestBody", requestBody ?: ""),
                Pair("stackTrace", ErrorReporter.stackTrace())
            ),
            upload = true
        )
        RequestTrace.clear()
        failModel
    }
}
