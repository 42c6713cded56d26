/*
 * Asks the payment API for the result of an offline payment, identified by a payment record id and
 * shop id, and catches call failures to return them as a BaseModel, rethrowing only coroutine
 * cancellation. Replies with a non-zero code pass through unchanged after an apiError report
 * tagged phase 2. A thrown error first has its request URL, method and body gathered, and a 401 is
 * checked against the session token. A capped slice of the error body is then read, and the error
 * is converted via ApiException, reported with phase 1 and returned as the converted model.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.checkout.model.QueryOfflinePayResultModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.math.min
import kotlin.coroutines.cancellation.CancellationException

suspend fun CheckoutRepository.queryOfflinePayResult(
    paymentRecordId: String,
    shopId: String
): BaseModel<QueryOfflinePayResultModel> {
    return try {
        ghlPayApi
            .queryOfflinePayResult(
                mapOf(
                    "payment_record_id" to paymentRecordId,
                    "shop_id" to shopId
                )
            )
            .also {
                val url = RequestTrace.url()
                val method = RequestTrace.method()
                val body = RequestTrace.body()
                // Phase 2 marks a reply the server delivered with a non-zero code; the trace is
                // cleared only on this path, so a code-0 reply leaves it untouched here.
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
        // Rethrowing keeps structured cancellation working; without it, a cancelled query would be
        // reported as an API error and return a failure model.
        if (e is CancellationException) throw e
        e.printStackTrace()
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        if (e is HttpException) {
            // raw().request is the request as sent, so the logged details match what the server
            // rejected.
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = request?.body?.let {
                try {
                    val buffer = Buffer()
                    it.writeTo(buffer)
                    val s = buffer.readString(Charsets.UTF_8)
                    // At most 8192 characters are kept: a 9000-character body becomes 8192
                    // characters followed by the truncation marker.
                    if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                } catch (e: Exception) {
                    null
                }
            }
        }
        // All three fields are replaced from RequestTrace only when the HTTP path gave no URL, so
        // method and body are overwritten together with the URL.
        if (requestUrl == null) {
            requestUrl = RequestTrace.url()
            requestMethod = RequestTrace.method()
            requestBody = RequestTrace.body()
        }
        if (e is HttpException && e.code() == 401) {
            val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            // An empty current token never triggers onUnauthorized. A mismatch means the 401 came
            // from a request sent with a different token, so it is only reported.
            if(requestToken == currentToken && currentToken.isNotEmpty()){
                SessionManager.onUnauthorized()
            }else {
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
        // A server-supplied x-tid wins over the trace id when the report is built.
        val errXid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        val failResReadStr = if(e is HttpException){
            try {
                e.response()?.errorBody()?.let { errorBody ->
                    errorBody.source().use { source ->
                        val buffer = Buffer()
                        val length = e.response()?.errorBody()?.contentLength() ?: 0L
                        // contentLength is -1 when unknown, and then up to 8192 bytes are read; a
                        // known length of 5000 reads at most 5000, and read may return fewer bytes
                        // than asked.
                        val readLength = if(length >= 0) min(8192L, length) else 8192L
                        source.read(buffer, readLength)
                        buffer.readUtf8()
                    }
                }
            }catch (e: Exception) {
                null
            }
        }else null
        val convertException = ApiException.from(e)
        val failModel = convertException.toResponse()
        val errExceptionName = e.javaClass.simpleName
        // When the exception has no cause, the report carries the literal string null, not a
        // missing value.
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
        // Cleared after the report, so the values gathered for this call are not left in the
        // trace.
        RequestTrace.clear()
        failModel
    }
}
