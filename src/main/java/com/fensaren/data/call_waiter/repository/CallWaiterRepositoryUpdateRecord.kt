/*
 * Sends one record update with the given params and always returns a BaseModel, even when the call
 * fails. On success the request URL, method and body are taken from RequestTrace. On an HTTP
 * failure they are taken from the exception's raw request, or from RequestTrace if that is
 * missing. Failures are turned into a response through ApiException and logged as phase 1, and
 * replies with a non-zero business code are logged as phase 2. RequestTrace is cleared after each
 * log, and a 401 on the current token clears the session through SessionManager.
 */
package com.fensaren.data.call_waiter.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class CallWaiterRepositoryUpdateRecord(private val params: Map<String, @JvmSuppressWildcards Any?>) {

    suspend operator fun invoke(): BaseModel<Any?> {
        var httpMsg: String? = null
        var errorXid: String? = null
        var rUrl: String? = null
        var rMethod: String? = null
        var rBody: String? = null
        val result = try {
            // Request details are captured once the call returns, ready for the phase 2 log if the
            // reply's code is non-zero.
            CallWaiterRepository.getApi(null).updateRecord(params).also {
                rUrl = RequestTrace.url()
                rMethod = RequestTrace.method()
                rBody = RequestTrace.body()
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()
            if (e is HttpException) {
                // A failed HTTP call reports the request found on its raw response.
                val httpResp = e.response()?.raw()?.request
                rUrl = httpResp?.url?.toString()
                rMethod = httpResp?.method
                rBody = try {
                    httpResp?.body?.let { body ->
                        val buffer = okio.Buffer(); body.writeTo(buffer)
                        val s = buffer.readString(Charsets.UTF_8)
                        // The body is copied into a buffer and cut at 8192 characters, so 10000
                        // characters log as 8192 plus the marker. A copy error logs null.
                        if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                    }
                } catch (_: Exception) { null }
            }
            // Without a raw request, as for connection or parse failures, RequestTrace provides
            // the details.
            if (rUrl == null) {
                rUrl = RequestTrace.url()
                rMethod = RequestTrace.method()
                rBody = RequestTrace.body()
            }
            if (e is HttpException) {
                if (e.code()==401) {
                    val reqToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val curToken = TokenCache.currentToken()
                    // An equal, non-empty token means the current session was rejected and is
                    // cleared. A 401 carrying an older token, or arriving with no cached token,
                    // only produces a masked log entry.
                    if(reqToken==curToken&&curToken.isNotEmpty()){
                        SessionManager.onUnauthorized()
                    }else{
                        ErrorReporter.report("Exception",mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(reqToken),
                            "currentToken" to maskToken(curToken),
                            "requestUrl" to (rUrl ?: ""),
                            "requestMethod" to (rMethod ?: ""),
                            "requestBody" to (rBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        ))
                    }
                }
                // When the server sends x-tid, it replaces RequestTrace's xid in the failure log.
                errorXid = e.response()?.headers()?.get("x-tid")
                try {
                    val s = e.response()?.errorBody()?.source()?.use { src ->
                        val b = okio.Buffer()
                        val cl = e.response()?.errorBody()?.contentLength() ?: 0L
                        // The read limit is min(8192, content length), or 8192 when the length is
                        // -1, so a 100-byte body asks for 100 bytes. Read errors leave httpMsg
                        // null.
                        src.read(b, if (cl >= 0) minOf(8192L, cl) else 8192L)
                        b.readUtf8()
                    }
                    httpMsg = s
                } catch (_: Exception) { }
            }
            // The mapped BaseModel is returned in place of the exception.
            val apiError = ApiException.from(e)
            val bmr = apiError.toResponse()
            ErrorReporter.report("apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to bmr.code,
                "msg" to bmr.msg,
                "httpMsg" to httpMsg,
                "type" to apiError.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (errorXid ?: RequestTrace.xid()),
                "requestUrl" to (rUrl ?: ""),
                "requestMethod" to (rMethod ?: ""),
                "requestBody" to (rBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ), upload = true)
            RequestTrace.clear()
            return bmr
        }
        // ── 业务错误日志：HTTP 成功但业务 code != 0 ──
        if (result.code != 0) {
            // A non-zero code is logged with its reason and data, and the same reply is returned.
            ErrorReporter.report("apiError", mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to RequestTrace.xid(),
                "requestUrl" to (rUrl ?: ""),
                "requestMethod" to (rMethod ?: ""),
                "requestBody" to (rBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ), upload = true)
            RequestTrace.clear()
        }
        return result
    }

}

// Keeps only the tail of a token so tokens can be told apart without exposing them
private fun maskToken(token: CharSequence?): String? = when {
    // "abcd" becomes "****", and "abcdefghijkl" becomes "***ijkl".
    token == null -> null
    token.length <= 8 -> "*".repeat(token.length)
    else -> "***" + token.takeLast(4)
}
