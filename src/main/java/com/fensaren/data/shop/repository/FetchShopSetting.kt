/*
 * Fetches one shop's settings through the repository's API and turns every result into a BaseModel
 * for the caller, logging failures to ErrorReporter. A non-zero body code and a thrown error are
 * each reported with the request's URL, method, body and xid. These details come from
 * RequestTrace.current or, for an HttpException, from the raw OkHttp request. The trace is cleared
 * after each report. An HTTP 401 may also end the session through SessionManager, depending on
 * which token the failed request carried.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.shop.model.ShopSettingModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okhttp3.Request
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * The shop id is fixed at construction, so each instance fetches one shop and invoke can be called
 * any number of times.
 */
class FetchShopSetting(private val repository: ShopRepository, private val shopId: String) {
    /**
     * Never rethrows a failure of the call except a cancellation: a non-zero body code is logged
     * as phase 2 and returned as is, and any other thrown error is logged as phase 1 and turned
     * into a BaseModel.
     */
    suspend operator fun invoke(): BaseModel<ShopSettingModel> {
        return try {
            val response = repository.shopApi.getShopSetting(shopId)
            // The trace is read after the call returns, and on this path it is cleared only when
            // the body code is non-zero.
            val reqInfo = RequestTrace.current
            val requestUrl = reqInfo.url()
            val requestMethod = reqInfo.method()
            val requestBody = reqInfo.body()
            // Only code 0 skips logging; either way the response goes back to the caller
            // unchanged.
            if (response.code != 0) {
                val logger = ErrorReporter
                logger.report(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to response.code,
                        "msg" to response.msg,
                        "reason" to response.reason,
                        "data" to response.data,
                        "xid" to reqInfo.xid(),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to logger.stackTrace()
                    ),
                    upload = true
                )
                // Cleared after the report so a later report does not reuse this request's
                // details.
                reqInfo.clear()
            }
            response
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()
            // Only an HttpException carries a Retrofit response with a raw request; for any other
            // error this is null and the trace supplies the details.
            val httpRequestInfo = if (e is HttpException) {
                val req = e.response()?.raw()?.request
                Triple(req?.url?.toString(), req?.method, readRequestBody(req))
            } else {
                null
            }
            // Without a URL from the failed HTTP call, fall back to the traced request
            val (requestUrl, requestMethod, requestBody) = httpRequestInfo?.takeIf { it.first != null }
                ?: with(RequestTrace.current) {
                    Triple(url(), method(), body())
                }
            var serverXid: String? = null
            var httpMsg: String? = null
            if (e is HttpException) {
                if (e.code() == 401) {
                    val responseToken =
                        e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = SessionCache.userToken
                    // Only a 401 for the current, non-empty token invalidates the session
                    if (responseToken == currentToken && currentToken.isNotEmpty()) {
                        SessionManager.onUnauthorized()
                    } else {
                        val logger = ErrorReporter
                        logger.report(
                            "Exception",
                            mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to maskToken(responseToken),
                                "currentToken" to maskToken(currentToken),
                                "requestUrl" to (requestUrl ?: ""),
                                "requestMethod" to (requestMethod ?: ""),
                                "requestBody" to (requestBody ?: ""),
                                "stackTrack" to logger.stackTrace()
                            )
                        )
                    }
                }
                // When the server sends x-tid, it replaces the trace's xid in the report below.
                serverXid = e.response()?.headers()?.get("x-tid")
                httpMsg = readErrorBody(e)
            }
            // The BaseModel built from this mapped exception is what the caller receives in place
            // of the error.
            val apiException = ApiException.from(e)
            val resp = apiException.toResponse()
            val logger = ErrorReporter
            logger.report(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to resp.code,
                    "msg" to resp.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (serverXid ?: RequestTrace.current.xid()),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to logger.stackTrace()
                ),
                upload = true
            )
            // Read again here rather than reusing an earlier reference, so whatever the trace
            // holds now is cleared.
            RequestTrace.current.clear()
            resp
        }
    }

    // Keeps only the edges of a token so it can be compared in logs without exposing it
    private fun maskToken(token: String?): String? =
        token?.let { if (it.length > 8) "${it.take(4)}***${it.takeLast(4)}" else "*".repeat(it.length) }

    /**
     * Copies the request body into an okio buffer to log it; no request, no body or any exception
     * while writing gives null, so reading never breaks error reporting.
     */
    private fun readRequestBody(request: Request?): String? {
        if (request == null) return null
        return try {
            val body = request.body ?: return null
            val buffer = Buffer()
            body.writeTo(buffer)
            val str = buffer.readString(Charsets.UTF_8)
            // A body of 10000 characters becomes its first 8192 plus "...(truncated)"; shorter
            // bodies are kept whole.
            if (str.length > 8192) str.substring(
                0,
                8192
            ) + "...(truncated)" else str
        } catch (_: Exception) {
            null
        }
    }

    private fun readErrorBody(e: HttpException): String? {
        return try {
            val errorBody = e.response()?.errorBody() ?: return null
            // use closes the error body's source even when reading throws.
            errorBody.source().use { source ->
                val buffer = Buffer()
                val contentLength = errorBody.contentLength()
                // With a Content-Length of 300 it asks for 300 bytes; an unknown length (-1) or
                // one above 8192 asks for 8192.
                val bytesToRead = if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L
                // A single read may return fewer bytes than asked, so the logged text can be
                // shorter than the body even under the cap.
                source.read(buffer, bytesToRead)
                buffer.readUtf8()
            }
        } catch (_: Exception) {
            null
        }
    }
}
