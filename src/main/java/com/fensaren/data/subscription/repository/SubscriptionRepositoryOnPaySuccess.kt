/*
 * Wraps onPaySuccess on the repository's api so that it yields a BaseModel<Any> whether the call
 * succeeds, throws, or returns a nonzero code. Request details come from the trace after a
 * successful call. After a throw they come from the HttpException's request, or from the trace
 * when there is none. A failure is converted through ApiException and uploaded as phase 1. A
 * nonzero code is uploaded as phase 2. In both cases the trace is finished.
 */
package com.fensaren.data.subscription.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException

suspend fun onPaySuccessApiErrorHandler(
    repository: SubscriptionRepository, params: Map<String, @JvmSuppressWildcards Any>
): BaseModel<Any> {
    // These are shared by the catch block and by the nonzero-code log after it.
    var url: String? = null
    var method: String? = null
    var body: String? = null

    val (model, trace) = try {

        // RequestTrace.current is consulted only after this returns, so it holds this call's
        // details.
        val result = repository.subscriptionApi.onPaySuccess(params)

        val current = RequestTrace.current
        url = current.url()
        method = current.method()
        body = current.body()

        result to current
    } catch (e: Throwable) {
        e.printStackTrace()


        // Without an HttpException there is no raw request, and the trace values are used.
        val httpEx = e as? HttpException
        if (httpEx != null) {
            val request = httpEx.response()?.raw()?.request
            url = request?.url?.toString()
            method = request?.method
            // The body is copied into a buffer and cut to 8192 characters with a marker. A failed
            // copy logs no body.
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
        // The fallback depends only on url being null.
        if (url == null) {
            url = trace.url()
            method = trace.method()
            body = trace.body()
        }

        var xid: String? = null
        var inputStreamMsg: String? = null

        if (httpEx != null) {
            // A 401 whose header token differs from the cache, or arrives while the cache is
            // empty, is treated as stale and ignored.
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
            // The x-tid header, when present, overrides trace.xid() in the phase 1 log.
            xid = httpEx.response()?.headers()?.get("x-tid")
            inputStreamMsg = try {
                httpEx.response()?.errorBody()?.source()?.use { source ->
                    val buffer = Buffer()
                    val contentLength = httpEx.response()?.errorBody()?.contentLength() ?: 0L
                    // A length within 0..8192 is read as is. Anything else, including -1, is
                    // capped at 8192.
                    val bytesToRead = if (contentLength in 0..8192) contentLength else 8192L
                    source.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (e: Exception) {
                null
            }
        }
        // The phase 1 log is built from errorResp, which is then returned.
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

    // A code of 0 returns the model without logging.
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
