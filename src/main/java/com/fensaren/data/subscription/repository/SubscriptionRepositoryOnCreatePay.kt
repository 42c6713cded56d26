/*
 * Calls onCreatePay on the repository's api and always returns a BaseModel, so a thrown error
 * never reaches the caller. On success it records the URL, method and body from the current
 * RequestTrace. On a throw it prefers the request held in an HttpException and falls back to the
 * trace. A 401 clears the session only when the rejected token matches the cached one. A thrown
 * error (phase 1) and a nonzero response code (phase 2) are each uploaded through Logging and
 * finish the trace.
 */
package com.fensaren.data.subscription.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import com.fensaren.data.subscription.model.SubscriptionOrderModel
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException

// ═══════════════════════════════════════════════════════
// onCreatePay
// ═══════════════════════════════════════════════════════

suspend fun onCreatePayApiErrorHandler(
    repository: SubscriptionRepository, params: Map<String, @JvmSuppressWildcards Any>
): BaseModel<SubscriptionOrderModel> {
    // Whichever path runs fills these, and both the phase 1 and phase 2 logs read them.
    var url: String? = null
    var method: String? = null
    var body: String? = null

    val (model, trace) = try {

        // The trace is read only after this call returns, so it describes the request that was
        // just made.
        val result = repository.subscriptionApi.onCreatePay(params)

        val current = RequestTrace.current
        url = current.url()
        method = current.method()
        body = current.body()

        result to current
    } catch (e: Throwable) {
        e.printStackTrace()


        // Only HTTP status failures carry a raw request. Network or parsing errors leave url null
        // here and use the trace below.
        val httpEx = e as? HttpException
        if (httpEx != null) {
            val request = httpEx.response()?.raw()?.request
            url = request?.url?.toString()
            method = request?.method
            // Writes the request body into a buffer. A 10000-character body is logged as its first
            // 8192 characters plus the truncation marker, and any write failure gives null.
            body = try {
                request?.body?.let { requestBody ->
                    Buffer().also { requestBody.writeTo(it) }.readString(Charsets.UTF_8).let { b ->
                        if (b.length > 8192) b.substring(0, 8192) + "...(truncated)" else b
                    }
                }
            } catch (ignored: Exception) {
                null
            }
        }


        val trace = RequestTrace.current
        // Only url is tested, so once the exception has supplied a url, a null method or body
        // stays null.
        if (url == null) {
            url = trace.url()
            method = trace.method()
            body = trace.body()
        }

        var xid: String? = null
        var inputStreamMsg: String? = null

        if (httpEx != null) {
            // If "Bearer abc" was sent while the cache holds "xyz", or the cache is empty, the 401
            // is only logged. Only an exact match with a non-empty cached token clears the
            // session.
            if (httpEx.code() == 401) {
                val requestToken =
                    httpEx.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                if (requestToken != currentToken || currentToken.isNullOrEmpty()) {
                    ErrorReporter.report(
                        "Exception", mapOf(
                            // Only the last characters of the tokens are logged
                            "msg" to "收到旧请求或空请求的401，已忽略", "requestToken" to requestToken?.takeLast(4), "currentToken" to currentToken?.takeLast(4), "requestUrl" to (url ?: ""), "requestMethod" to (method ?: ""), "requestBody" to (body
                                ?: ""), "stackTrack" to ErrorReporter.stackTrace()
                        )
                    )
                } else {
                    SessionManager.onUnauthorized()
                }
            }
            xid = httpEx.response()?.headers()?.get("x-tid")
            inputStreamMsg = try {
                httpEx.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    // An unknown length (-1) or a 20000-byte body both cap the read at 8192 bytes.
                    // A single read may return fewer bytes than that.
                    val contentLength = httpEx.response()?.errorBody()?.contentLength() ?: 0L
                    val bytesToRead = if (contentLength in 0..8192) contentLength else 8192L
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (e: Exception) {
                null
            }
        }
        // The caller receives errorResp in place of the exception.
        val ex = ApiException.from(e)
        val errorResp = ex.toResponse()

        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 1,

                // 异常信号
                "exception" to e.javaClass.simpleName,
                "e.code" to (httpEx?.code() ?: ""),


                // 本质信息
                "code" to errorResp.code,
                "msg" to errorResp.msg,
                "httpMsg" to inputStreamMsg,

                "type" to ex.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),

                "xid" to (xid ?: trace.xid()),
                "requestUrl" to (url ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (body ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )

        trace.clear()

        return errorResp
    }

    // A parsed response with a nonzero code is logged as a business error. The trace is finished
    // only on this branch or after a throw.
    if (model.code != 0) {
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2, "code" to model.code, "msg" to model.msg, "reason" to model.reason, "data" to model.data, "xid" to trace.xid(), "requestUrl" to (url ?: ""), "requestMethod" to (method
                    ?: ""), "requestBody" to (body
                    ?: ""), "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        trace.clear()
    }

    return model
}
