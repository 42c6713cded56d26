/*
 * Runs one batch-handle API call and always hands back a BaseModel, so failures of the call itself
 * reach the caller as an error response instead of a throw. The request URL, method and body for
 * logging come from RequestTrace after a successful call. For a failed HTTP call they come from
 * the HttpException's raw request, and otherwise from RequestTrace. Failures are converted through
 * ApiException and logged as phase 1, and replies whose business code is not 0 are logged as phase
 * 2. Both logged paths then clear RequestTrace, and a 401 can end the session through
 * SessionManager.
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

class CallWaiterRepositoryBatchHandle(private val params: Map<String, @JvmSuppressWildcards Any?>) {

    suspend operator fun invoke(): BaseModel<Any?> {
        var httpMsg: String? = null
        var errorXid: String? = null
        var rUrl: String? = null
        var rMethod: String? = null
        var rBody: String? = null
        val result = try {
            // The trace is read right after the call returns, so the phase 2 log below has request
            // details if the business code is non-zero.
            CallWaiterRepository.getApi(null).batchHandle(params).also {
                rUrl = RequestTrace.url()
                rMethod = RequestTrace.method()
                rBody = RequestTrace.body()
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()
            if (e is HttpException) {
                val httpResp = e.response()?.raw()?.request
                rUrl = httpResp?.url?.toString()
                rMethod = httpResp?.method
                // A failure while copying the request body gives null, so logging never replaces
                // the original error.
                rBody = try {
                    httpResp?.body?.let { body ->
                        val buffer = okio.Buffer(); body.writeTo(buffer)
                        val s = buffer.readString(Charsets.UTF_8)
                        // A 10000-character body is logged as its first 8192 characters plus the
                        // truncation marker, and shorter bodies are kept whole.
                        if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                    }
                } catch (_: Exception) { null }
            }
            // Non-HTTP failures, and an HttpException without a raw request, fall back to
            // RequestTrace.
            if (rUrl == null) {
                rUrl = RequestTrace.url()
                rMethod = RequestTrace.method()
                rBody = RequestTrace.body()
            }
            if (e is HttpException) {
                if (e.code()==401) {
                    val reqToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val curToken = TokenCache.currentToken()
                    // The session is cleared only when the rejected token is still the current,
                    // non-empty token. A 401 for an already replaced token, or when no token is
                    // cached, is only logged, with both tokens masked.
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
                // The server's x-tid header is preferred over RequestTrace's xid in the log entry.
                errorXid = e.response()?.headers()?.get("x-tid")
                try {
                    val s = e.response()?.errorBody()?.source()?.use { src ->
                        val b = okio.Buffer()
                        val cl = e.response()?.errorBody()?.contentLength() ?: 0L
                        // This reads at most 8192 bytes: a content length of 500 reads up to 500,
                        // 20000 reads up to 8192, and an unknown length of -1 reads up to 8192.
                        // Any read error leaves httpMsg null.
                        src.read(b, if (cl >= 0) minOf(8192L, cl) else 8192L)
                        b.readUtf8()
                    }
                    httpMsg = s
                } catch (_: Exception) { }
            }
            // The BaseModel built from the exception is what this method returns on every failure.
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
            // A reply with a non-zero code is still returned unchanged; it is only logged and
            // RequestTrace cleared.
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
    // A null token stays null, "abc" becomes "***", and a 12-character token ending in "wxyz"
    // becomes "***wxyz".
    token == null -> null
    token.length <= 8 -> "*".repeat(token.length)
    else -> "***" + token.takeLast(4)
}
