/*
 * Runs a warehouse list request through the given suspend function and reports failures instead of
 * letting them escape. Successful calls take their URL, method and body from RequestTrace. Thrown
 * errors prefer the details inside an HttpException and use RequestTrace only when those are
 * missing. A thrown error is replaced by an error model from ApiException, and a returned non-zero
 * code is logged. Both of those paths finish with RequestTrace.current.clear(), so every trace read must
 * come first.
 */
package com.fensaren.data.inventory.repository

import com.fensaren.data.inventory.model.WarehouseListModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun getWarehouseListApiErrorHandler(
    params: Map<String, Any?>,
    request: suspend (Map<String, Any?>) -> BaseModel<BaseListModel<WarehouseListModel>>,
): BaseModel<BaseListModel<WarehouseListModel>> {
    // These stay null when nothing can be recovered, and they are shared by the catch block and
    // the phase 2 log.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val model =
        try {
            val result = request(params)
            // The trace is read only after request returns, while it still holds this call's data.
            requestUrl = RequestTrace.url()
            requestMethod = RequestTrace.method()
            requestBody = RequestTrace.body()
            result
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()
            if (e is HttpException) {
                // A response-less exception leaves these null, which triggers the RequestTrace
                // fallback further down.
                val httpRequest = e.response()?.raw()?.request
                requestUrl = httpRequest?.url?.toString()
                requestMethod = httpRequest?.method
                requestBody =
                    if (httpRequest != null) {
                        try {
                            val body = httpRequest.body
                            if (body != null) {
                                val buffer = Buffer()
                                body.writeTo(buffer)
                                val text = buffer.readString(Charsets.UTF_8)
                                // Bodies longer than 8,192 characters are cut there and marked;
                                // for example, 9,000 characters keep 8,192. A write or decode
                                // failure yields null.
                                if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                            } else {
                                null
                            }
                        } catch (ex: Exception) {
                            null
                        }
                    } else {
                        null
                    }
            } else {
                // Nothing can be taken from a non-HTTP throwable, so the fallback fills url,
                // method and body.
                requestBody = null
            }
            // Fall back to the traced request when the exception carries none.
            if (requestUrl == null) {
                requestUrl = RequestTrace.url()
                requestMethod = RequestTrace.method()
                requestBody = RequestTrace.body()
            }
            val (xid, httpMsg) =
                if (e is HttpException) {
                    if (e.code() == 401) {
                        val requestToken =
                            e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken = TokenCache.currentToken()
                        // A 401 only counts when it was sent with the token still in use.
                        if (requestToken == currentToken && currentToken.length > 0) {
                            SessionManager.onUnauthorized()
                        } else {
                            // An outdated or tokenless 401 only produces this unreported log, and
                            // maskToken keeps at most six characters of each token.
                            ErrorReporter.report(
                                "Exception",
                                mapOf(
                                    "msg" to "收到旧请求或空请求的401，已忽略",
                                    "requestToken" to maskToken(requestToken),
                                    "currentToken" to maskToken(currentToken),
                                    "requestUrl" to (requestUrl ?: ""),
                                    "requestMethod" to (requestMethod ?: ""),
                                    "requestBody" to (requestBody ?: ""),
                                    "stackTrack" to ErrorReporter.stackTrace(),
                                ),
                            )
                        }
                    }
                    // This id feeds the phase 1 log's xid and gives way to RequestTrace.xid() when
                    // null.
                    val traceId = e.response()?.headers()?.get("x-tid")
                    val errorText =
                        try {
                            e.response()?.errorBody()?.source()?.use { source ->
                                val buffer = Buffer()
                                val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                                // At most 8,192 bytes are read: a declared length of 300 reads up
                                // to 300, and an unknown -1 reads up to 8,192. The source is
                                // closed by use.
                                source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                                buffer.readUtf8()
                            }
                        } catch (ex: Exception) {
                            null
                        }
                    Pair(traceId, errorText)
                } else {
                    Pair(null, null)
                }
            val apiException = ApiException.from(e)
            // The caller gets this converted model in place of the exception.
            val response: BaseModel<BaseListModel<WarehouseListModel>> = apiException.toResponse()
            // Phase 1 marks failures thrown by the call; report = true sends it on, unlike the 401
            // log.
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to (if (e is HttpException) e.code() else ""),
                    "code" to response.code,
                    "msg" to response.msg,
                    "httpMsg" to httpMsg,
                    "type" to apiException.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    "xid" to (xid ?: RequestTrace.xid()),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
            // The trace is reset before returning so stale request data is not reused by the next
            // call.
            RequestTrace.current.clear()
            return response
        }
    // A completed call with a non-zero code is treated as a server-side error and logged as phase
    // 2, but the model is still returned as is.
    if (model.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to model.code,
                "msg" to model.msg,
                "reason" to model.reason,
                "data" to model.data,
                "xid" to RequestTrace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true,
        )
        RequestTrace.current.clear()
    }
    // Results with code 0 skip the reset and keep the trace as it stands.
    return model
}

// Only a short prefix of a token goes into the log.
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length > 6) it.substring(0, 6) + "***" else "*".repeat(it.length) }
