/*
 * Fetches the detail of one call-waiter record by recordId and always returns a BaseModel of
 * CallWaiterDetailModel, never letting a failed call escape as a throw. After a successful call
 * the request URL, method and body are taken from RequestTrace. After an HTTP failure they are
 * taken from the exception's raw request, with RequestTrace as a fallback. Exceptions are mapped
 * through ApiException into the returned model and logged as phase 1, and successful replies with
 * a non-zero business code are logged as phase 2. RequestTrace is cleared after either log, and a
 * 401 can clear the session.
 */
package com.fensaren.data.call_waiter.repository

import com.fensaren.data.call_waiter.model.CallWaiterDetailModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class CallWaiterRepositoryGetCallWaiterDetail(private val recordId: String) {

    suspend operator fun invoke(): BaseModel<CallWaiterDetailModel> {
        var httpMsg: String? = null
        var errorXid: String? = null
        var rUrl: String? = null
        var rMethod: String? = null
        var rBody: String? = null
        val result = try {
            // The trace is captured as soon as the call returns, in case the reply's code turns
            // out non-zero and must be logged.
            CallWaiterRepository.getApi(null).getCallWaiterDetail(recordId).also {
                rUrl = RequestTrace.url()
                rMethod = RequestTrace.method()
                rBody = RequestTrace.body()
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()
            if (e is HttpException) {
                // For HTTP failures, the request carried by the raw response is used as the logged
                // request.
                val httpResp = e.response()?.raw()?.request
                rUrl = httpResp?.url?.toString()
                rMethod = httpResp?.method
                rBody = try {
                    httpResp?.body?.let { body ->
                        val buffer = okio.Buffer(); body.writeTo(buffer)
                        val s = buffer.readString(Charsets.UTF_8)
                        // The logged body is capped: 9000 characters become the first 8192 plus
                        // "...(truncated)", and errors while writing the body yield null.
                        if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                    }
                } catch (_: Exception) { null }
            }
            // IO or parsing failures carry no raw request, so RequestTrace supplies the details.
            if (rUrl == null) {
                rUrl = RequestTrace.url()
                rMethod = RequestTrace.method()
                rBody = RequestTrace.body()
            }
            if (e is HttpException) {
                if (e.code()==401) {
                    val reqToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val curToken = TokenCache.currentToken()
                    // The rejected token must equal the cached token, and the cached token must be
                    // non-empty, before the session is cleared. Otherwise the 401 is taken as
                    // belonging to an older request and only logged, with masked tokens.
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
                // x-tid from the error response takes priority over RequestTrace's xid.
                errorXid = e.response()?.headers()?.get("x-tid")
                try {
                    val s = e.response()?.errorBody()?.source()?.use { src ->
                        val b = okio.Buffer()
                        val cl = e.response()?.errorBody()?.contentLength() ?: 0L
                        // The byte limit is the smaller of 8192 and the content length, or 8192
                        // when the length is unknown (-1). So a length of 0 reads nothing and
                        // gives an empty message.
                        src.read(b, if (cl >= 0) minOf(8192L, cl) else 8192L)
                        b.readUtf8()
                    }
                    httpMsg = s
                } catch (_: Exception) { }
            }
            // The failure becomes the BaseModel returned to the caller, with its code and msg
            // taken from ApiException.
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
            // A non-zero business code does not change the return value; the reply is logged with
            // its reason and data and then passed back as is.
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
    // Eight characters or fewer become that many stars, so "abcdefgh" gives "********", while
    // longer tokens give "***" plus their last four characters.
    token == null -> null
    token.length <= 8 -> "*".repeat(token.length)
    else -> "***" + token.takeLast(4)
}
