/*
 * Queries the trial template list and always yields a BaseModel wrapping a BaseListModel,
 * converting thrown errors into a model and logging every failure with its request. When the call
 * returns, the URL, method and body are read from the shared RequestTrace; when it throws, they
 * come from the HttpException's raw request, with RequestTrace as the fallback. A 401 only logs
 * out if the token it rejected is the current one. Thrown errors are logged as phase 1 and
 * non-zero codes as phase 2, and RequestTrace is cleared after each.
 */
package com.fensaren.data.trial.repository

import com.fensaren.data.trial.model.TrialStoreTemplateModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * Passes params, which may be null or hold null values, straight to queryTrialTemplateList; the
 * result is the server's list model, or one built by ApiException when anything is thrown.
 */
suspend fun queryTrialTemplateListHandled(params: Map<String, @JvmSuppressWildcards Any?>?): BaseModel<BaseListModel<TrialStoreTemplateModel>> {
    var reqUrl: String? = null
    var reqMethod: String? = null
    var reqBody: String? = null
    val model: BaseModel<BaseListModel<TrialStoreTemplateModel>>
    try {
        // A throw here leaves model unassigned, so the catch block must end in a return, as it
        // does.
        model = TrialRepository.trialApi().queryTrialTemplateList(params)
        val info = RequestTrace.current
        reqUrl = info.url()
        reqMethod = info.method()
        reqBody = info.body()
    } catch (t: Throwable) {
        t.printStackTrace()

        val e = t as? HttpException
        reqBody = null

        // For an HTTP error the request details come from the raw okhttp request the server
        // actually answered.
        if (e != null) {
            val response = e.response()
            val request = response?.raw()?.request
            reqUrl = request?.url?.toString()
            reqMethod = request?.method
            reqBody = request?.let { readRequestBody(it) }
        }

        // 兜底
        if (reqUrl == null) {
            // Covers failures that are not an HttpException, or whose request gave no URL, by
            // reading the details from RequestTrace.
            val info = RequestTrace.current
            reqUrl = info.url()
            reqMethod = info.method()
            reqBody = info.body()
        }

        if (e?.code() == 401) {
            val response = e.response()
            val request = response?.raw()?.request
            // A header "Bearer m4n8" gives "m4n8"; a missing header gives null, which cannot match
            // the non-null current token, so that 401 is only logged.
            val requestToken = request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // Logout requires the rejected token to equal the current one and that one to be
            // non-empty; otherwise only the last four characters of each token are logged.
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

        // Prefers the server's x-tid header, and the log falls back to RequestTrace's xid without
        // it.
        val xid = e?.response()?.headers()?.get("x-tid")
        var httpMsg = e?.let {
            try {
                val response = it.response()
                val body = (response)?.errorBody()
                val source = body?.source()
                source?.use { src ->
                    val buf = Buffer()
                    val contentLength = it.response()?.errorBody()?.contentLength() ?: 0L
                    // Bounds the error-body read at 8192 bytes: a length of 700 reads 700, 30000
                    // reads 8192, and an unknown length of -1 reads 8192. If reading throws,
                    // httpMsg is null.
                    val readCount = if (contentLength >= 0) minOf(8192, contentLength) else 8192
                    src.read(buf, readCount.toLong())
                    buf.readUtf8()
                }
            } catch (e: Exception) {
                null
            }
        }
        // The throwable becomes a response typed for the template list, so callers inspect code
        // and msg rather than handle an exception.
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
        // Clears the shared trace after logging so these request details do not remain for a later
        // call.
        RequestTrace.current.clear()

        return response
    }
    // A completed call whose business code is not 0; the list model is logged in full, including
    // data, and returned unchanged.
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
 * Buffers the request body and reads it as UTF-8, returning null when there is no body or writing
 * throws. A 12000-character body keeps its first 8192 characters and gains "...(truncated)".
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
