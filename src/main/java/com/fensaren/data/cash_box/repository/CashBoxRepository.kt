/*
 * Wraps three cash-box API calls (clerk list, open and operate) so that each returns a BaseModel
 * and never throws. After a successful call, each inner method reads the request URL, method and
 * body from the shared RequestTrace.current and passes the model to reportBizWarning. Any
 * throwable goes to handleApiError instead, which rebuilds the request details, may clear the
 * session on a 401, and turns the exception into a BaseModel through ApiException. Both reporting
 * paths clear RequestTrace.current afterwards, so the trace must be read before that point.
 */
package com.fensaren.data.cash_box.repository

import com.fensaren.data.cash_box.model.ClerkListModel
import com.fensaren.data.cash_box.request.CashBoxApi
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class CashBoxRepository {

    /**
     * The trace is read inside also, which runs only after getClerkList returns. If the call
     * throws, the three variables stay null and handleApiError falls back to its own sources.
     */
    private suspend fun getClerkListInner(shopId: String): BaseModel<ClerkListModel> {
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        val model = try {
            createApi(null)
                .getClerkList(shopId).also {
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Returning from the catch block skips reportBizWarning, so a failure is reported
            // once, by handleApiError, with phase 1.
            return handleApiError(e, requestUrl, requestMethod)
        }
        reportBizWarning(model, requestUrl, requestMethod, requestBody)
        return model
    }

    /**
     * Same flow as getClerkListInner, for openCashBox with a parameter map.
     */
    private suspend fun openCashBoxInner(params: Map<String, Any?>): BaseModel<Any> {
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        val model = try {
            createApi(null)
                .openCashBox(params).also {
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return handleApiError(e, requestUrl, requestMethod)
        }
        reportBizWarning(model, requestUrl, requestMethod, requestBody)
        return model
    }

    /**
     * Same flow as getClerkListInner, for operationCashBox with a parameter map.
     */
    private suspend fun operationCashBoxInner(params: Map<String, Any?>): BaseModel<Any> {
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        val model = try {
            createApi(null)
                .operationCashBox(params).also {
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            return handleApiError(e, requestUrl, requestMethod)
        }
        reportBizWarning(model, requestUrl, requestMethod, requestBody)
        return model
    }

    // Reports a response whose business code is not 0
    private fun reportBizWarning(
        model: BaseModel<*>,
        requestUrl: String?,
        requestMethod: String?,
        requestBody: String?,
    ) {
        // A code of 0 is not reported, and in that case requestInfo is left uncleared.
        if (model.code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to model.code,
                    "msg" to model.msg,
                    "reason" to model.reason,
                    "data" to model.data,
                    "xid" to RequestTrace.current.xid(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
            RequestTrace.current.clear()
        }
    }

    /**
     * Returns the converted error model, so callers receive a BaseModel for both success and
     * failure.
     */
    private fun <T> handleApiError(e: Throwable, tracedUrl: String?, tracedMethod: String?): BaseModel<T> {
        e.printStackTrace()
        // 获取请求信息：优先从HttpException的原始request获取，fallback到RequestTrace
        var requestUrl: String? = tracedUrl
        var requestMethod: String? = tracedMethod
        var requestBody: String? = null
        // For an HttpException, the raw request replaces the traced URL and method, even when they
        // come back null. The body is written to a buffer and cut at 8192 characters: a
        // 10000-character body is reported as its first 8192 characters plus "...(truncated)". If
        // writing the body fails, the body is left null.
        if (e is HttpException) {
            val rawRequest = e.response()?.raw()?.request
            requestUrl = rawRequest?.url?.toString()
            requestMethod = rawRequest?.method
            try {
                val buffer = rawRequest?.body?.let { body ->
                    okio.Buffer().also { body.writeTo(it) }
                }
                requestBody = buffer?.readString(Charsets.UTF_8)
                    ?.let { if (it.length > 8192) it.substring(0, 8192) + "...(truncated)" else it }
            } catch (ex: Exception) {
                requestBody = null
            }
        }
        // A null URL here, for example after a non-HTTP failure, makes all three values come from
        // RequestTrace instead.
        if (requestUrl == null) {
            requestUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }
        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // On a 401, the token that was sent (without "Bearer ") is compared with the cached
            // one. The session is cleared only if they match and are non-empty. A 401 for an older
            // token or an empty token is only reported, with both tokens masked.
            if (e.code() == 401) {
                val sentToken =
                    e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                if (sentToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to maskToken(sentToken),
                            "currentToken" to maskToken(currentToken),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        ),
                    )
                }
            }
            // The x-tid response header is preferred as the xid. The report falls back to the
            // RequestTrace xid when the header is absent.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.source()?.use { src ->
                    val buffer = Buffer()
                    // The read is capped at 8192 bytes. A length of 500 reads up to 500, 20000
                    // reads 8192, and an unknown length (-1) reads 8192. A single read may return
                    // fewer bytes, and any read error makes httpMsg null.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    val bytesToRead =
                        if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    src.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        }
        // toResponse's result is cast to the caller's BaseModel<T>. The cast is unchecked, so T is
        // not verified at runtime.
        val apiEx = ApiException.from(e)
        @Suppress("UNCHECKED_CAST")
        val serverCode: BaseModel<T> = apiEx.toResponse() as BaseModel<T>

        // Phase 1 marks exception reports, and phase 2 marks the business-code reports from
        // reportBizWarning.
        val extraInfo = mapOf<String, Any?>(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to serverCode.code,
            "msg" to serverCode.msg,
            "httpMsg" to httpMsg,
            "type" to apiEx.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: RequestTrace.current.xid()),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace(),
        )
        ErrorReporter.report(
            "apiError",
            extraInfo,
            upload = true,
        )
        // Clearing after the report keeps this request's trace values from being read on a later
        // report.
        RequestTrace.current.clear()
        return serverCode
    }

    // Keeps only the ends of a token so it can be compared in reports without exposing it
    private fun maskToken(token: CharSequence?): String? =
        token?.let {
            // Tokens of 8 characters or fewer become all asterisks. "abcdefghijkl" becomes
            // "abcd***ijkl", and null stays null.
            if (it.length <= 8) "*".repeat(it.length)
            else it.substring(0, 4) + "***" + it.substring(it.length - 4)
        }

    /**
     * Every caller in this class passes null.
     */
    private fun createApi(param: Any?): CashBoxApi = CashBoxNetSource.getCashBoxApi(null)
}
