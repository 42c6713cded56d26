/*
 * Obtains a Stripe connection token for one shop through the checkout API, returning the server's
 * BaseModel on success and a model built from the error on any throw. invokeSuspend calls the API
 * and logs a nonzero code as phase 2. handleFailure rebuilds the request's URL, method and body,
 * clears the session only for a 401 carrying the current token, maps the error through
 * ApiException and logs phase 1. Each error path resets the shared RequestTrace once its log entry
 * is written.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.data.checkout.model.StripeConnectionTokenModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.RequestTrace
import app.log.ErrorReporter
import retrofit2.HttpException
import kotlin.math.min
import kotlin.coroutines.cancellation.CancellationException

class CheckoutRepositoryStripeToken internal constructor(private val repository: CheckoutRepository, private val shopId: String) {

    suspend fun invokeSuspend(): BaseModel<StripeConnectionTokenModel> {
        // Trace values read before a failure are kept for the failure report
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        val resp = try {
            repository.ghlPayApi.getStripePayConnectionToken(shopId)
                .also {
                    requestUrl = RequestTrace.url()
                    requestMethod = RequestTrace.method()
                    requestBody = RequestTrace.body()
                }
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            return handleFailure(t, requestUrl, requestMethod)
        }
        // The call succeeded at the transport level here, so only the code tells a business
        // failure apart; the response is returned whatever it holds.
        if(resp.code != 0){
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to resp.code,
                    "msg" to resp.msg,
                    "reason" to resp.reason,
                    "data" to resp.data,
                    "xid" to RequestTrace.xid(),
                    "requestUrl" to requestUrl.orEmpty(),
                    "requestMethod" to requestMethod.orEmpty(),
                    "requestBody" to requestBody.orEmpty(),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            RequestTrace.current.clear()
        }
        return resp
    }

    /**
     * Builds the reply for a failed call in a fixed order: collect request details, decide on the
     * session, derive the model, log, then reset the trace.
     */
    private fun handleFailure(e: Throwable, tracedUrl: String?, tracedMethod: String?): BaseModel<StripeConnectionTokenModel> {
        e.printStackTrace()
        var requestMethod: String? = tracedMethod
        var requestUrl: String? = tracedUrl
        var requestBody: String? = null
        // The raw OkHttp request behind the HttpException supplies the method, URL and body
        // actually sent.
        if (e is HttpException) {
            val okReq = e.response()?.raw()?.request
            requestMethod = okReq?.method
            requestUrl = okReq?.url?.toString()
            requestBody = okReq?.body?.let { body ->
                try {
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val bodyStr = buffer.readString(Charsets.UTF_8)
                    // Keeps logs bounded: a 9000-character body becomes its first 8192 characters
                    // followed by the truncated marker, while shorter bodies pass through whole.
                    if (bodyStr.length > 8 * 1024) bodyStr.substring(0, 8 * 1024) + "...(truncated)" else bodyStr
                } catch (_: Exception) {
                    null
                }
            }
        }

        // A null URL means neither source above supplied one, so the trace fills in URL, method
        // and body as one set.
        if (requestUrl == null) {
            requestUrl = RequestTrace.url()
            requestMethod = RequestTrace.method()
            requestBody = RequestTrace.body()
        }
        // Only a 401 for the current, non-empty token ends the session
        if (e is HttpException && e.code() == 401) {
            val okReq = e.response()?.raw()?.request
            val requestToken = okReq?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // A stale request's token differs from the cached one, and an empty cached token means
            // no session, so either case is logged with masked tokens instead of clearing.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to requestUrl.orEmpty(),
                        "requestMethod" to requestMethod.orEmpty(),
                        "requestBody" to requestBody.orEmpty(),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // The error body is read here, before ApiException.from, and kept separately as
            // httpMsg in the log.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = readErrorBody(e)
        }
        val apiException = ApiException.from(e)
        val model: BaseModel<StripeConnectionTokenModel> = apiException.toResponse()

        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to model.code,
                "msg" to model.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.xid()),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to requestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )

        RequestTrace.current.clear()
        return model
    }

    // Keeps only the ends of a token so the log does not hold the whole credential
    private fun maskToken(token: CharSequence?): String? =
        token?.let { if (it.length > 8) "${it.take(4)}...${it.takeLast(4)}" else "*".repeat(it.length) }

    /**
     * Returns up to 8192 bytes of the HTTP error body as UTF-8, or null for non-HTTP errors, a
     * missing body or any read failure.
     */
    private fun readErrorBody(e: Throwable): String? {
        val http = e as? HttpException ?: return null
        val src = try {
            http.response()?.errorBody()?.source()
        } catch (_: Exception) {
            null
        } ?: return null
        return try {
            src.use {
                val buffer = okio.Buffer()
                val length = http.response()?.errorBody()?.contentLength() ?: 0L
                // A negative content length means unknown, so the full 8192-byte cap is read; a
                // known length below the cap, such as 500, reads just 500 bytes.
                val bytesToRead: Long = if (length >= 0) min(8 * 1024L, length) else 8 * 1024.toLong()
                it.read(buffer, bytesToRead)
                buffer.readUtf8()
            }
        } catch (_: Exception) {
            null
        }
    }
}
