/*
 * Loads a shop's payment setting via getShopPaymentSetting and never throws to the caller except on
 * cancellation, returning either the server's BaseModel or a response converted from the failure. A
 * returned non-zero code is logged with the URL, method, body and xid held in RequestTrace.current.
 * A thrown error is logged with request details read from the HttpException's raw request when it
 * has one. A 401 ends the session only if the token it was sent with matches the cached one. After
 * each logged failure the shared trace is cleared.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.ApiException
import com.fensaren.data.shop.model.ShopPaymentSettingModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.SessionManager

import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * 调用 getShopPaymentSetting 获取支付设置：
 *   - code != 0 时上报 apiError 事件
 *   - 请求失败时上报 apiError 事件，并返回由异常转换得到的响应
 */
internal suspend fun ShopRepository.fetchPaymentSetting(
    shopId: String,
): BaseModel<ShopPaymentSettingModel> {
    return try {
        // The trace is read after this call, so it must already hold this request's details when
        // the call returns.
        val response = shopApi.getShopPaymentSetting(shopId)
        val trace = RequestTrace.current
        val requestUrl = trace.url()
        val requestMethod = trace.method()
        val requestBody = trace.body()
        if (response.code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data,
                    "xid" to trace.xid(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            trace.clear()
        }
        // Code 0 returns here without logging or clearing the trace.
        return response
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        var responseToken: String? = null
        var httpErrorBody: String? = null
        // isHttp gates both the raw-request read here and the 401, x-tid and error-body handling
        // further down.
        val isHttp = e is retrofit2.HttpException

        if (isHttp) {
            val httpError = e as retrofit2.HttpException
            val rawRequest = httpError.response()?.raw()?.request
            requestUrl = rawRequest?.url?.toString()
            requestMethod = rawRequest?.method
            try {
                val rawBody = rawRequest?.body
                if (rawBody != null) {
                    val buffer = okio.Buffer()
                    // writeTo copies the request body into a fresh buffer; any exception here only
                    // drops requestBody to null.
                    rawBody.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    requestBody = if (bodyStr.length > 8 * 1024) {
                        bodyStr.substring(0, 8 * 1024) + "...(truncated)"
                    } else bodyStr
                }
            } catch (ignored: Exception) {
                requestBody = null
            }
        }

        // When no raw request was found, the trace's url, method and body replace all three
        // values, even for an HTTP failure.
        if (requestUrl == null) {
            val trace = RequestTrace.current
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
        }

        // HTTP 错误处理
        if (isHttp) {
            val e = (e as retrofit2.HttpException)
            when (e.code()) {
                401 -> {
                    val rawResponse = e.response()?.raw()
                    val requestToken = rawResponse?.request?.header("Authorization")
                        ?.removePrefix("Bearer ")
                    val currentToken = TokenCache.currentToken()
                    if (requestToken != null && requestToken == currentToken
                        && currentToken.isNotEmpty()
                    ) {
                        SessionManager.onUnauthorized()
                    } else {
                        ErrorReporter.report(
                            "Exception", mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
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
            }
            // A missing x-tid header leaves responseToken null, and the phase 1 log then falls
            // back to the trace xid.
            responseToken = e.response()?.headers()?.get("x-tid")
            try {
                val responseBody = e.response()?.errorBody()
                val source = responseBody?.source()
                if (source != null) {
                    httpErrorBody = source.use {
                        val buffer = okio.Buffer()
                        val contentLength = responseBody.contentLength()
                        // The read is capped at 8 KiB, or at the declared content length when it
                        // is known and smaller, so httpErrorBody holds at most 8,192 bytes decoded
                        // as UTF-8.
                        val readLimit = if (contentLength >= 0L) minOf(8L * 1024, contentLength) else (8L * 1024)
                        it.read(buffer, readLimit)
                        buffer.readUtf8()
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        // ApiException.from converts the Throwable; its type name and the converted code and msg
        // go into the phase 1 event.
        val apiEx = ApiException.from(e)
        val resp = apiEx.toResponse()
        ErrorReporter.report(
            "apiError", mapOf<String, Any?>(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is retrofit2.HttpException) e.code() else ""),
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to httpErrorBody,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (responseToken ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // The trace is cleared after every exception, unlike the success path, which clears it
        // only for a non-zero code.
        RequestTrace.current.clear()
        return resp
    }
}

// 日志中只保留 token 前缀，避免泄露完整凭证
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.isEmpty()) "" else "${it.take(6)}***" }
