/*
 * Calls the CRM coupon-redeem endpoint and hands back a BaseModel, turning business errors
 * and thrown failures into high-priority "apiError" reports instead of propagating them. A
 * returned non-zero code is logged as phase 2. Any throwable other than cancellation is logged as phase 1, after the
 * request URL, method, body, error text and trace id are gathered from the HTTP exception or,
 * failing that, from RequestTrace.current. A 401 for the token now held in TokenCache expires the
 * session through SessionManager, while a 401 carrying any other token is only logged. The shared
 * request trace is cleared after each report.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

suspend fun CRMRepository.redeemCoupon(params: Map<String, Any>): BaseModel<Any> {
    // 成功路径中已读取的请求信息在异常时沿用
    var httpRequestUrl: String? = null
    var httpRequestMethod: String? = null
    return try {
        val resp = crmApi.couponRedeem(params)

        // The trace is read only after the call returns, so it describes the request just made.
        val trace = RequestTrace.current
        httpRequestUrl = trace.url()
        httpRequestMethod = trace.method()
        val requestBody = trace.body()
        // Zero counts as success. Any other code is reported as phase 2, but the response is still
        // returned unchanged to the caller.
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
            // Cleared only after a phase 2 report; with code 0 the trace is left as it is.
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
            // The request comes from the raw OkHttp response, so URL, method and body reflect what
            // was sent for the failed call.
            val httpCall = e.response()?.raw()?.request
            httpRequestUrl = httpCall?.url?.toString()
            httpRequestMethod = httpCall?.method
            // Body capture is best effort: any error while writing or decoding yields null.
            // Example: a 10,000-character body is logged as its first 8,192 characters plus
            // "...(truncated)".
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



        // Falls back to the trace when the HTTP exception gave no URL, as for non-HTTP failures.
        // If the URL was already set on the success path, this block is skipped and the body stays
        // null.
        if (httpRequestUrl == null) {
            val trace = RequestTrace.current
            httpRequestUrl = trace.url()
            httpRequestMethod = trace.method()
            httpRequestBody = trace.body()
        }

        // Comparing tokens separates a 401 for the live session from a reply to a request sent
        // with a different token.
        if (e is HttpException && e.code() == 401) {
            val requestToken =
                e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken =
                TokenCache.currentToken()
            // A missing Authorization header gives a null requestToken, which never matches. An
            // empty current token also never expires the session.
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
                // Asks for at most 8 KB of the error body. With contentLength 20,000 the limit is
                // 8,192, with an unknown length (-1) it is also 8,192, and a 300-byte body asks
                // for 300. Any failure gives null.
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

        // Every throwable other than cancellation is converted here, so callers get a BaseModel
        // instead of an exception.
        val apiEx = ApiException.from(e)
        val resp = apiEx.toResponse()
        val trace = RequestTrace.current
        // The response's x-tid header is used as xid when present; otherwise the trace's xid is
        // logged.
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
