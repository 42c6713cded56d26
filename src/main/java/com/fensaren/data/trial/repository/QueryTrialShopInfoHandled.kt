/*
 * Loads the trial shop info and always returns a BaseModel, turning thrown errors into a model and
 * logging each failure with its request. After a normal call the request's URL, method and body
 * come from the shared RequestTrace; after a throw they are taken from the HttpException's raw
 * request, or from RequestTrace when that yields no URL. A 401 triggers logout only for a rejected
 * token that is still current. Failures are logged as phase 1 when thrown and phase 2 for a
 * non-zero code, and RequestTrace is cleared after each.
 */
package com.fensaren.data.trial.repository

import com.fensaren.data.trial.model.TrialStoreModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * Takes no arguments; yields the server's TrialStoreModel result, or one built by ApiException
 * when the call throws.
 */
suspend fun queryTrialShopInfoHandled(): BaseModel<TrialStoreModel> {
    var reqUrl: String? = null
    var reqMethod: String? = null
    var reqBody: String? = null
    val model: BaseModel<TrialStoreModel>
    try {
        // If this throws, model is never assigned, so the catch block must return, and it does at
        // its end.
        model = TrialRepository.trialApi().queryTrialShopInfo()
        val info = RequestTrace.current
        reqUrl = info.url()
        reqMethod = info.method()
        reqBody = info.body()
    } catch (t: Throwable) {
        t.printStackTrace()

        val e = t as? HttpException
        reqBody = null

        // The raw okhttp request in an HTTP error is the one the server responded to, so its URL,
        // method and body are used first.
        if (e != null) {
            val response = e.response()
            val request = response?.raw()?.request
            reqUrl = request?.url?.toString()
            reqMethod = request?.method
            reqBody = request?.let { readRequestBody(it) }
        }

        // 兜底
        if (reqUrl == null) {
            // Reached when the failure was not an HttpException or its request had no URL, so the
            // log still has request details from RequestTrace.
            val info = RequestTrace.current
            reqUrl = info.url()
            reqMethod = info.method()
            reqBody = info.body()
        }

        if (e?.code() == 401) {
            val response = e.response()
            val request = response?.raw()?.request
            // "Bearer q7x2" becomes "q7x2" here; with no Authorization header the value is null,
            // which never matches the current token, so nothing is logged out.
            val requestToken = request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // A 401 ends the session only when it rejected the non-empty current token; other 401s
            // are logged with just the last four characters of both tokens.
            if (requestToken != currentToken || currentToken.isEmpty()) {
                // Only the token tails are logged
                ErrorReporter.report(
                    tag = "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.takeLast(4),
                        "currentToken" to currentToken.takeLast(4),
                        "requestUrl" to (reqUrl ?: ""),
                        "requestMethod" to (reqMethod ?: ""),
                        "requestBody" to (reqBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            } else {
                SessionManager.onUnauthorized()
            }
        }

        // The x-tid response header wins; when absent the logged xid comes from RequestTrace.
        val xid = e?.response()?.headers()?.get("x-tid")
        var httpMsg = e?.let {
            try {
                val response = it.response()
                val body = (response)?.errorBody()
                val source = body?.source()
                source?.use { src ->
                    val buf = Buffer()
                    val contentLength = it.response()?.errorBody()?.contentLength() ?: 0L
                    // Limits the error-body read to 8192 bytes: a length of 120 reads 120, 50000
                    // reads 8192, and an unknown length of -1 reads 8192. Any exception while
                    // reading leaves httpMsg null.
                    val readCount = if (contentLength >= 0) minOf(8192, contentLength) else 8192
                    src.read(buf, readCount.toLong())
                    buf.readUtf8()
                }
            } catch (e: Exception) {
                null
            }
        }
        // Converts the throwable into a response of the declared type, so callers read code and
        // msg instead of catching.
        val apiEx = ApiException.from(t)
        val response = apiEx.toResponse()
        ErrorReporter.report(
            tag = "apiError",
            mapOf(
                "phase" to 1,
                "exception" to t.javaClass.simpleName,
                "e.code" to (e?.code() ?: ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // Resets the shared trace after the log so its request values are not carried into a later
        // call.
        RequestTrace.current.clear()

        return response
    }
    // The server answered but with a non-zero business code; the full model is logged and then
    // returned without change.
    if (model.code != 0) {
        ErrorReporter.report(
            tag = "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.current.clear()
    }
    return model
}

/**
 * Decodes the request body as UTF-8 through a buffer, giving null for no body or when writing
 * fails. A 8500-character body is shortened to 8192 characters followed by "...(truncated)".
 */
private fun readRequestBody(request: okhttp3.Request): String? {
    return try {
        val rb = request.body ?: return null
        val buffer = Buffer()
        rb.writeTo(buffer)
        val s = buffer.readString(Charsets.UTF_8)
        if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
    } catch (e: Exception) {
        null
    }
}
