/*
 * Turns failures of the createOnlinePay call, other than cancellation, into a returned BaseModel
 * and logs each failure through ErrorReporter. The request URL, method and body are taken from the
 * raw OkHttp request on HTTP errors and from RequestTrace.current otherwise, and they go into
 * every report. A 401 is checked against the current session token before
 * SessionManager.onUnauthorized is called. RequestTrace.clear runs after each apiError report, so
 * reports must read RequestTrace first.
 */
package com.fensaren.data.online_pay.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.online_pay.model.CreateOnlinePayModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs one createOnlinePay call and reports failures. A thrown error other than cancellation is
 * caught, reported as phase 1 and turned into an error model. A non-zero result code is reported as phase 2 and still
 * returned unchanged.
 */
class CreateOnlinePayErrorHandler(
    private val repository: OnlinePayRepository,
    private val params: Map<String, Any>,
) {
    // Keeps only the last characters so that tokens do not end up in the remote log.
    private fun maskToken(token: CharSequence?): String? =
        token?.let { if (it.length <= 4) "*".repeat(it.length) else "***" + it.takeLast(4) }

    suspend fun execute(): BaseModel<CreateOnlinePayModel> {
        // These are used only as report fields, where null becomes an empty string.
        var requestURL: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        // Assigned only inside try. The read at the end compiles because the catch block either
        // rethrows or returns.
        val result: BaseModel<CreateOnlinePayModel>
        try {
            result = repository.onlinePayApi.createOnlinePay(params)
            // Read after the call returns, so these describe the request that just finished and
            // feed the phase-2 report.
            requestURL = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        } catch (t: Throwable) {
            // Rethrowing lets the coroutine cancel normally, so cancellation is never reported or
            // turned into a model.
            if (t is CancellationException) throw t
            t.printStackTrace()
            val xid: String?
            val httpMsg: String?
            if (t is HttpException) {
                // The raw request on the error response is what OkHttp actually sent, so it is
                // preferred over RequestTrace.
                val requestSnapshot = t.response()?.raw()?.request
                requestURL = requestSnapshot?.url?.toString()
                requestMethod = requestSnapshot?.method
                // Writes the body into a Buffer and decodes it as UTF-8, cutting it at 8 * 1024 =
                // 8192 characters. A 10000-character body becomes its first 8192 characters plus
                // "...(truncated)". No body, or any exception, gives null.
                requestBody = try {
                    val bodySnapshot = requestSnapshot?.body
                    if (bodySnapshot != null) {
                        okio.Buffer().also { bodySnapshot.writeTo(it) }.readString(Charsets.UTF_8).let { s ->
                            if (s.length > 8 * 1024) s.substring(0, 8 * 1024) + "...(truncated)" else s
                        }
                    } else null
                } catch (e: Exception) {
                    null
                }
            }
            // Used for non-HTTP errors and whenever no raw request was found. All three fields are
            // overwritten.
            if (requestURL == null) {
                requestURL = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                requestBody = RequestTrace.current.body()
            }
            // The Authorization header, minus "Bearer ", is compared with SessionCache.userToken.
            // A missing header, a token from an earlier session or an empty current token only
            // logs masked tokens. Only a matching, non-empty token calls
            // SessionManager.onUnauthorized.
            if (t is HttpException && t.code() == 401) {
                val httpExceptionToken = t.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val userToken = SessionCache.userToken
                if (httpExceptionToken != userToken || userToken.length <= 0) {
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(httpExceptionToken),
                            "currentToken" to maskToken(userToken),
                            "requestUrl" to (requestURL ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                } else {
                    SessionManager.onUnauthorized()
                }
            }
            if (t is HttpException) {
                // The server's x-tid header takes priority. Without it, the report falls back to
                // RequestTrace.current.xid().
                xid = t.response()?.headers()?.get("x-tid")
                // Does one read of at most 8192 bytes. A contentLength of -1 (unknown) or 20000
                // asks for 8192, and a known length of 300 asks for 300. Source.read may return
                // fewer bytes. No error body, or any exception, leaves null.
                httpMsg = try {
                    t.response()?.errorBody()?.source()?.use { src ->
                        val buf = okio.Buffer()
                        val length: Long = t.response()?.errorBody()?.contentLength() ?: 0L
                        val maxAllow: Long = 8 * 1024
                        src.read(buf, if (length >= 0) minOf(maxAllow, length) else maxAllow)
                        buf.readUtf8()
                    }
                } catch (e: Exception) {
                    null
                }
            } else {
                xid = null
                httpMsg = null
            }
            // The returned model comes from ApiException's mapping, and its code and msg are the
            // values reported.
            val err = ApiException.from(t)
            val model: BaseModel<CreateOnlinePayModel> = err.toResponse()
            ErrorReporter.report(
                "apiError", mapOf(
                    "phase" to 1,
                    "exception" to t.javaClass.simpleName,
                    "e.code" to if (t is HttpException) t.code() else "",
                    "code" to model.code,
                    "msg" to model.msg,
                    "httpMsg" to httpMsg,
                    "type" to err.type.name,
                    "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: RequestTrace.current.xid()),
                    "requestUrl" to (requestURL ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
            // Runs after the report, which still reads RequestTrace.current.xid() for its
            // fallback.
            RequestTrace.clear()
            return model
        }
        // This xid comes from RequestTrace, since there are no response headers on this path.
        if (result.code != 0) {
            ErrorReporter.report(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to RequestTrace.current.xid(),
                    "requestUrl" to (requestURL ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
            // A result with code 0 returns without clearing RequestTrace here.
            RequestTrace.clear()
        }
        return result
    }
}
