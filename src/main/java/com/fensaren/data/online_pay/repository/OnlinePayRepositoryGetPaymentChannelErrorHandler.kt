/*
 * Fetches payment channels for a shop, channel type and language, and returns a BaseModel in every
 * case instead of throwing. A thrown error first has its HttpException inspected, then falls back
 * to RequestTrace when needed, and is then converted by ApiException and reported with popNotice
 * set. A returned model with a non-zero code is reported afterwards under phase 2.
 * RequestTrace.current is read on every path and is cleared whenever a failure is reported.
 */
package com.fensaren.data.online_pay.repository

import com.fensaren.data.online_pay.model.PaymentChannelModel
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

suspend fun OnlinePayRepository.getPaymentChannelWithErrorHandler(
    shopId: String,
    channelType: String,
    language: String
): BaseModel<BaseListModel<PaymentChannelModel>> {
    // These hold request details taken from either the trace or the HTTP exception. Every log
    // entry falls back to an empty string when they stay null.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val data: BaseModel<BaseListModel<PaymentChannelModel>>
    try {
        // Retrofit throws HttpException for a non-2xx status, so only a 2xx response reaches the
        // code check below.
        data = onlinePayApi.getPaymentChannel(shopId, channelType, language)
        RequestTrace.current.let {
            requestUrl = it.url()
            requestMethod = it.method()
            requestBody = it.body()
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var tid: String? = null
        var httpRespMsg: String? = null
        if (e is HttpException) {
            // This is null when the HttpException carries no response, and the trace fallback
            // below then supplies the details.
            val req = e.response()?.raw()?.request
            requestUrl = req?.url?.toString()
            requestMethod = req?.method
            requestBody = try {
                req?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    buffer.readString(Charsets.UTF_8).let {
                        if (it.length > 8 * 1024) "${it.substring(0, 8 * 1024)}...(truncated)"
                        else it
                    }
                }
            } catch (ignored: Exception) {
                null
            }
        }
        // Fall back to the traced request when the exception carries none
        if (requestUrl == null) RequestTrace.current.let {
            requestUrl = it.url()
            requestMethod = it.method()
            requestBody = it.body()
        }
        if (e is HttpException) {
            if (e.code() == 401) {
                // Stripping the Bearer prefix lets the header value be compared directly with the
                // cached token. A missing header gives null, which never equals the cached token.
                val requestToken = e.response()?.raw()?.request
                    ?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    // The session is cleared only for a 401 on the token that is still in use.
                    SessionManager.onUnauthorized()
                } else {
                    // Only the tail of each token is logged
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.takeLast(6),
                            "currentToken" to currentToken.takeLast(6),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                }
            }
            val resp = e.response()
            // When the server's x-tid header is present, it is used instead of the traced xid in
            // the apiError entry.
            tid = resp?.headers()?.get("x-tid")
            httpRespMsg = try {
                resp?.errorBody()?.let { body ->
                    body.source().use { source ->
                        val buffer = Buffer()
                        // source.read can return fewer bytes than requested, so httpMsg holds at
                        // most the first 8 KiB and may be a partial body.
                        source.read(
                            buffer, body.contentLength().let { len ->
                                if (len >= 0) minOf(8 * 1024L, len)
                                else 8 * 1024L
                            }
                        )
                        buffer.readUtf8()
                    }
                }
            } catch (ignored: Exception) {
                null
            }
        }
        val ex = ApiException.from(e)
        val resp = ex.toResponse()
        ErrorReporter.report("apiError", mapOf("phase" to 1, "exception" to e.javaClass.simpleName, "e.code" to (if (e is HttpException) e.code() else ""), "code" to resp.code, "msg" to resp.msg, "httpMsg" to httpRespMsg, "type" to ex.type.name, "cause" to (e.cause?.javaClass?.simpleName ?: "null"), "xid" to (tid ?: RequestTrace.current.xid()), "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrace" to ErrorReporter.stackTrace()), upload = true)
        RequestTrace.current.clear()
        // Returns the converted error model. The trace was cleared first, so this request's
        // details are not left in it.
        return resp
    }
    RequestTrace.current.let {
        if (data.code != 0) {
            // Phase 2 marks a business error in a response that did arrive, unlike phase 1 for
            // thrown errors. The reason and data fields are logged here too.
            ErrorReporter.report("apiError", mapOf("phase" to 2, "code" to data.code, "msg" to data.msg, "reason" to data.reason, "data" to data.data, "xid" to it.xid(), "requestUrl" to (requestUrl ?: ""), "requestMethod" to (requestMethod ?: ""), "requestBody" to (requestBody ?: ""), "stackTrace" to ErrorReporter.stackTrace()), upload = true)
            it.clear()
        }
    }
    return data
}
