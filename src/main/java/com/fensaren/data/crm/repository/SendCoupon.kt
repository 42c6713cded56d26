/*
 * Calls the CRM coupon-send endpoint and always returns a BaseModel, reporting failures as
 * high-priority "apiError" events rather than throwing them. A returned non-zero code is logged as
 * phase 2 with the response fields. Any throwable is logged as phase 1, with request details taken
 * from the HTTP exception first and from RequestTrace.current as a fallback. A 401 whose
 * Authorization token equals the cached current token expires the session through SessionManager,
 * while any other 401 is just logged with masked tokens. Each report is followed by clearing the
 * shared request trace.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException
import app.log.ErrorReporter
import app.log.RequestTrace

suspend fun CRMRepository.sendCoupon(params: Map<String, Any>): BaseModel<Any> {
    // 成功路径中已读取的请求信息在异常时沿用
    var httpRequestUrl: String? = null
    var httpRequestMethod: String? = null
    return try {
        val resp = crmApi.couponSend(params)

        // Read after couponSend returns, so the trace holds this call's request data.
        val trace = RequestTrace.current
        httpRequestUrl = trace.url()
        httpRequestMethod = trace.method()
        val requestBody = trace.body()
        // Code 0 means success. Other codes are reported but the response is returned unchanged,
        // leaving handling to the caller.
        if (resp.code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to resp.code,
                    "msg" to resp.msg,
                    "reason" to resp.reason,
                    "data" to resp.data,
                    "xid" to trace.xid(),
                    "requestUrl" to (httpRequestUrl ?: ""),
                    "requestMethod" to (httpRequestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // Only cleared when a phase 2 report was made; on success the trace is untouched.
            trace.clear()
        }

        resp
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var httpRequestBody: String? = null
        var responseXTid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // The raw OkHttp request is used, so the logged URL, method and body are those of the
            // failed call itself.
            val httpCall = e.response()?.raw()?.request
            httpRequestUrl = httpCall?.url?.toString()
            httpRequestMethod = httpCall?.method
            // Any error in serialising the body gives null. Bodies over 8,192 characters are cut,
            // e.g. 9,000 characters become 8,192 plus "...(truncated)".
            httpRequestBody = try {
                httpCall?.body?.let {
                    val buffer = okio.Buffer()
                    it.writeTo(buffer)
                    val full = buffer.readString(Charsets.UTF_8)
                    if (full.length > 8 * 1024) {
                        full.substring(0, 8 * 1024) + "...(truncated)"
                    } else {
                        full
                    }
                }
            } catch (e: Exception) {
                null
            }
        }



        // Without a URL from the HTTP exception, as for non-HTTP errors, the values come from the
        // trace. A URL already set on the success path skips this, leaving the body null.
        if (httpRequestUrl == null) {
            val trace = RequestTrace.current
            httpRequestUrl = trace.url()
            httpRequestMethod = trace.method()
            httpRequestBody = trace.body()
        }

        // Matching the sent token against the cached one keeps a 401 for a different token from
        // ending the present session.
        if (e is HttpException && e.code() == 401) {
            val requestToken =
                e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken =
                TokenCache.currentToken()
            // A null request token or an empty current token never matches, so those cases only
            // log.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                // 当前 token 的请求收到 401，使会话失效
                SessionManager.onUnauthorized()
            } else {
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (httpRequestUrl ?: ""),
                        "requestMethod" to (httpRequestMethod ?: ""),
                        "requestBody" to (httpRequestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }

        if (e is HttpException) {
            responseXTid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                // The error body read is capped at 8 KB: contentLength 50,000 gives 8,192, unknown
                // (-1) gives 8,192, and 120 gives 120. Read errors give null.
                e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    source.read(buffer, if (contentLength >= 0L) minOf(8 * 1024L, contentLength) else 8 * 1024L)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }

        // Converts any throwable into a response, so this function never rethrows.
        val apiEx = ApiException.from(e)
        val resp = apiEx.toResponse()
        val trace = RequestTrace.current
        // Uses the x-tid response header as xid when present, otherwise the trace's xid.
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (responseXTid ?: trace.xid()),
                "requestUrl" to (httpRequestUrl ?: ""),
                "requestMethod" to (httpRequestMethod ?: ""),
                "requestBody" to (httpRequestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        trace.clear()
        resp
    }
}

// 日志中只保留 token 末尾几位
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length <= 4) "*".repeat(it.length) else "***" + it.takeLast(4) }
