/*
 * Fetches the dish count for a shop and hands back a BaseModel in every case, logging failures
 * along with the request that produced them. A successful call takes its URL, method and body from
 * the shared RequestTrace; a thrown error takes them from the HttpException's raw request and
 * falls back to RequestTrace. A 401 ends the session only if the token it rejected is still the
 * current one. Thrown errors produce a phase 1 log and non-zero codes a phase 2 log, each followed
 * by clearing RequestTrace.
 */
package com.fensaren.data.trial.repository

import com.fensaren.data.trial.model.DishCountModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * Returns the server's model for shopId, or a model built by ApiException from any throwable, with
 * the same DishCountModel type either way.
 */
suspend fun queryDishCountHandled(shopId: String): BaseModel<DishCountModel> {
    var reqUrl: String? = null
    var reqMethod: String? = null
    var reqBody: String? = null
    val model: BaseModel<DishCountModel>
    try {
        // A throw here leaves model unassigned, which is why the catch block always returns before
        // the code check below.
        model = TrialRepository.trialApi().queryDishCount(shopId)
        val info = RequestTrace.current
        reqUrl = info.url()
        reqMethod = info.method()
        reqBody = info.body()
    } catch (t: Throwable) {
        t.printStackTrace()

        val e = t as? HttpException
        reqBody = null

        // An HttpException carries the okhttp request the server answered, so its URL, method and
        // body are preferred here.
        if (e != null) {
            val response = e.response()
            val request = response?.raw()?.request
            reqUrl = request?.url?.toString()
            reqMethod = request?.method
            reqBody = request?.let { readRequestBody(it) }
        }

        // 兜底
        if (reqUrl == null) {
            // Fills the request details from RequestTrace when the exception was not an
            // HttpException or no URL was found on it.
            val info = RequestTrace.current
            reqUrl = info.url()
            reqMethod = info.method()
            reqBody = info.body()
        }

        if (e?.code() == 401) {
            val response = e.response()
            val request = response?.raw()?.request
            // Strips the "Bearer " prefix, so "Bearer t0k9" becomes "t0k9"; a missing header
            // leaves null and the 401 is merely logged.
            val requestToken = request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // Only a 401 for the non-empty current token logs out; a mismatch or an empty current
            // token is treated as a stale response and logged with the last four characters of
            // each token.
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

        // Uses the server's x-tid header when present; otherwise the log takes RequestTrace's xid.
        val xid = e?.response()?.headers()?.get("x-tid")
        var httpMsg = e?.let {
            try {
                val response = it.response()
                val body = (response)?.errorBody()
                val source = body?.source()
                source?.use { src ->
                    val buf = Buffer()
                    val contentLength = it.response()?.errorBody()?.contentLength() ?: 0L
                    // Reads at most 8192 bytes of the error body: 500 reads 500, 12000 reads 8192,
                    // and -1 for an unknown length reads 8192. A failure while reading makes
                    // httpMsg null.
                    val readCount = if (contentLength >= 0) minOf(8192, contentLength) else 8192
                    src.read(buf, readCount.toLong())
                    buf.readUtf8()
                }
            } catch (e: Exception) {
                null
            }
        }
        // The throwable is mapped to a response so the caller gets a code and msg rather than an
        // exception.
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
        // Empties the shared trace once the failure is logged, so a later call does not pick up
        // these values.
        RequestTrace.current.clear()

        return response
    }
    // The request succeeded at the HTTP level but the business code is not 0; the model is logged
    // in full and still passed back as is.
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
 * Copies the request body into a buffer as UTF-8 text, returning null if there is no body or
 * writing throws. A 9000-character body is cut to 8192 characters with "...(truncated)" appended.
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
