/*
 * Fetches trial configuration as a map and returns a BaseModel whether the call succeeds or
 * throws, logging each failure with the request behind it. On success the URL, method and body are
 * read from the shared RequestTrace; on a throw they come from the HttpException's raw request or,
 * failing a URL there, from RequestTrace. A 401 causes logout only when the rejected token equals
 * the current one. Thrown failures are logged as phase 1 and non-zero codes as phase 2, each log
 * followed by clearing RequestTrace.
 */
package com.fensaren.data.trial.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * Sends params to trialConfig and returns its map-typed model; a thrown error is converted by
 * ApiException into a model of the same type.
 */
suspend fun trialConfigHandled(params: Map<String, @JvmSuppressWildcards Any>): BaseModel<Map<String, Any>> {
    var reqUrl: String? = null
    var reqMethod: String? = null
    var reqBody: String? = null
    val model: BaseModel<Map<String, Any>>
    try {
        // Should this throw, model is left unassigned, so the catch block finishes with its own
        // return.
        model = TrialRepository.trialApi().trialConfig(params)
        val info = RequestTrace.current
        reqUrl = info.url()
        reqMethod = info.method()
        reqBody = info.body()
    } catch (t: Throwable) {
        t.printStackTrace()

        val e = t as? HttpException
        reqBody = null

        // An HttpException exposes the okhttp request the server answered, so its URL, method and
        // body are taken first.
        if (e != null) {
            val response = e.response()
            val request = response?.raw()?.request
            reqUrl = request?.url?.toString()
            reqMethod = request?.method
            reqBody = request?.let { readRequestBody(it) }
        }

        // 兜底
        if (reqUrl == null) {
            // Used when the error was not an HttpException or no URL came from it, so RequestTrace
            // supplies the details for the logs.
            val info = RequestTrace.current
            reqUrl = info.url()
            reqMethod = info.method()
            reqBody = info.body()
        }

        if (e?.code() == 401) {
            val response = e.response()
            val request = response?.raw()?.request
            // "Bearer z5w1" becomes "z5w1"; with no Authorization header the value is null and
            // cannot match the current token, so the 401 is only logged.
            val requestToken = request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // Only a 401 that rejected the non-empty current token ends the session; any other is
            // logged with the last four characters of each token.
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

        // The x-tid response header is used when present, otherwise the logged xid comes from
        // RequestTrace.
        val xid = e?.response()?.headers()?.get("x-tid")
        var httpMsg = e?.let {
            try {
                val response = it.response()
                val body = (response)?.errorBody()
                val source = body?.source()
                source?.use { src ->
                    val buf = Buffer()
                    val contentLength = it.response()?.errorBody()?.contentLength() ?: 0L
                    // Reads no more than 8192 bytes of the error body: a length of 250 reads 250,
                    // 40000 reads 8192, and an unknown length of -1 reads 8192. A read failure
                    // leaves httpMsg null.
                    val readCount = if (contentLength >= 0) minOf(8192, contentLength) else 8192
                    src.read(buf, readCount.toLong())
                    buf.readUtf8()
                }
            } catch (e: Exception) {
                null
            }
        }
        // Maps the throwable to a map-typed response so callers check code and msg instead of
        // catching.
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
        // Clears the shared trace after the log so these values do not linger into a later call.
        RequestTrace.current.clear()

        return response
    }
    // The server replied with a non-zero business code; the model is logged in full and then
    // returned as it is.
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
 * Writes the body into a buffer and decodes it as UTF-8, yielding null for a missing body or a
 * failed write. A 10500-character body is trimmed to 8192 characters with "...(truncated)" added.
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
