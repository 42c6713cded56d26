/*
 * Turns any exception from a repository API call into an error BaseModel and logs it. Request
 * details come from the HttpException's raw request, then from the caller, then from RequestTrace.
 * A 401 clears the session only when it answers a request that carried the current token. The
 * result comes from ApiException.from(e).toResponse(), is logged as a phase-1 apiError, and is
 * cast to the caller's type after RequestTrace.current.clear().
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace

internal fun <T> handleRequestFailure(e: Throwable, requestUrl: String?, requestMethod: String?): BaseModel<T> {
    e.printStackTrace()

    // Prefer the details of the failed HTTP request, fall back to the traced request
    var path: String? = requestUrl
    var method: String? = requestMethod
    var body: String? = null
    // For an HttpException, path and method are overwritten from the raw request, even with null,
    // so the caller's values survive only for other exceptions.
    if (e is HttpException) {
        val raw = e.response()?.raw()
        val req = raw?.request
        path = req?.url?.toString()
        method = req?.method
        body = try {
            req?.body?.let {
                val buf = Buffer()
                it.writeTo(buf)
                // A body longer than 8192 characters is cut, so a 10000-character body becomes its
                // first 8192 characters plus "...(truncated)".
                buf.readString(Charsets.UTF_8).let { text ->
                    if (text.length > 8192) "${text.substring(0, 8192)}...(truncated)" else text
                }
            }
        } catch (ignored: Exception) {
            null
        }
    }
    // A null path replaces method and body as well, so all three come from RequestTrace together.
    if (path == null) {
        path = RequestTrace.current.url()
        method = RequestTrace.current.method()
        body = RequestTrace.current.body()
    }

    var xid: String? = null
    var msg: String? = null
    if (e is HttpException) {
        if (e.code() == 401) {
            val raw = e.response()?.raw()
            val req = raw?.request
            //收到旧请求或者空请求的401,已忽略
            val requestToken =
                req?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // The log below holds only hash codes of the two tokens, never the tokens themselves.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                ErrorReporter.report(
                    "Exception", mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.hashCode(),
                        "currentToken" to currentToken.toString().hashCode(),
                        "requestUrl" to (path ?: ""),
                        "requestMethod" to (method ?: ""),
                        "requestBody" to (body ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }
        // The x-tid response header takes priority over RequestTrace.xid() in the log below.
        xid = e.response()?.headers()?.get("x-tid")
        msg = readErrorBody(e)
    }
    val api = ApiException.from(e)
    val errorBody = api.toResponse()
    val causeName = e.cause?.let { it.javaClass.simpleName } ?: "null"

    ErrorReporter.report(
        "apiError", mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to errorBody.code,
            "msg" to errorBody.msg,
            "httpMsg" to msg,
            "type" to api.type.name,
            "cause" to causeName,
            "xid" to (xid ?: RequestTrace.xid()),
            "requestUrl" to (path ?: ""),
            "requestMethod" to (method ?: ""),
            "requestBody" to (body ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true
    )
    RequestTrace.current.clear()
    return errorBody
}

private fun readErrorBody(e: HttpException): String? {
    return try {
        val body = e.response()?.errorBody() ?: return null
        body.source().use { src ->
            val buf = okio.Buffer()
            // An unknown length of -1 still reads up to 8192 bytes, while a known length of 500
            // reads 500.
            val len = body.contentLength().let { if (it >= 0) minOf(8192L, it) else 8192L }
            // This is a single read of at most len bytes, and any exception makes the function
            // return null.
            src.read(buf, len)
            buf.readUtf8()
        }
    } catch (ignored: Exception) {
        null
    }
}
