/*
 * Loads the call-waiter list for the given query params and always returns a BaseModel of
 * CallWaiterListModel, turning a failed call into an error response. Request details for logging
 * are read from RequestTrace after success. After an HTTP failure they are read from the
 * exception's raw request, falling back to RequestTrace. Phase 1 logs cover exceptions mapped
 * through ApiException, and phase 2 logs cover successful replies with a non-zero business code.
 * Each logged path clears RequestTrace, and a 401 that matches the current token ends the session.
 */
package com.fensaren.data.call_waiter.repository

import com.fensaren.data.call_waiter.model.CallWaiterListModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class CallWaiterRepositoryGetCallWaiterList(private val params: Map<String, @JvmSuppressWildcards Any?>) {

    suspend operator fun invoke(): BaseModel<CallWaiterListModel> {
        var httpMsg: String? = null
        var errorXid: String? = null
        var rUrl: String? = null
        var rMethod: String? = null
        var rBody: String? = null
        val result = try {
            // RequestTrace is read immediately after the call succeeds, so a non-zero code can be
            // logged with the request that produced it.
            CallWaiterRepository.getApi(null).getCallWaiterList(params).also {
                rUrl = RequestTrace.url()
                rMethod = RequestTrace.method()
                rBody = RequestTrace.body()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            e.printStackTrace()
            if (e is HttpException) {
                // For an HttpException, the raw response holds the request that was sent, which is
                // used ahead of RequestTrace.
                val httpResp = e.response()?.raw()?.request
                rUrl = httpResp?.url?.toString()
                rMethod = httpResp?.method
                rBody = try {
                    httpResp?.body?.let { body ->
                        val buffer = okio.Buffer(); body.writeTo(buffer)
                        val s = buffer.readString(Charsets.UTF_8)
                        // The body is logged up to 8192 characters: 8200 characters keep the first
                        // 8192 plus the marker. If writing the body fails, the logged body is
                        // null.
                        if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                    }
                } catch (_: Exception) { null }
            }
            // Only when no raw request was found does RequestTrace fill in URL, method and body.
            if (rUrl == null) {
                rUrl = RequestTrace.url()
                rMethod = RequestTrace.method()
                rBody = RequestTrace.body()
            }
            if (e is HttpException) {
                if (e.code()==401) {
                    val reqToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val curToken = TokenCache.currentToken()
                    // Only a 401 for the token that is still cached, and not empty, clears the
                    // session. A mismatch means the token has since changed or none is cached, so
                    // it is only logged with masked values.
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
                // The x-tid header, when present, is logged as the xid instead of RequestTrace's
                // value.
                errorXid = e.response()?.headers()?.get("x-tid")
                try {
                    val s = e.response()?.errorBody()?.source()?.use { src ->
                        val b = okio.Buffer()
                        val cl = e.response()?.errorBody()?.contentLength() ?: 0L
                        // No more than 8192 bytes of the error body are read. A length of 300 asks
                        // for 300, a length of -1 asks for 8192, and failures are swallowed so
                        // httpMsg stays null.
                        src.read(b, if (cl >= 0) minOf(8192L, cl) else 8192L)
                        b.readUtf8()
                    }
                    httpMsg = s
                } catch (_: Exception) { }
            }
            // The exception is turned into the returned BaseModel, so the caller sees its code and
            // msg.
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
            // The reply is logged but returned unchanged, and callers must check its code
            // themselves.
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
    // Example: null gives null, a 5-character token gives "*****", and a 20-character token gives
    // "***" and its final four characters.
    token == null -> null
    token.length <= 8 -> "*".repeat(token.length)
    else -> "***" + token.takeLast(4)
}
