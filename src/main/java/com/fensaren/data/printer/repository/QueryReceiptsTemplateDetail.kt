/*
 * Wraps the receipt template detail call so that failures come back as a BaseModel instead of an
 * exception, each with a critical log entry. On success the request URL, method and body come from
 * RequestTrace. On a thrown error they come from the raw OkHttp request inside an HttpException,
 * with RequestTrace as the fallback. A 401 clears SessionManager only when the rejected bearer
 * token matches TokenCache, and RequestTrace.clear() runs after every logged error.
 */
package com.fensaren.data.printer.repository

import com.fensaren.data.printer.model.NewReceiptTemplateModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

// Keeps only the tail of a token so log entries can still be compared.
private fun maskToken(token: CharSequence?): String? =
    if (token.isNullOrEmpty()) token?.toString() else "***" + token.takeLast(4)

/**
 * Catches every Throwable and rethrows only a cancellation, so callers must check the returned
 * code rather than catch; an error result is built by ApiException.from(e).toResponse().
 */
suspend fun PrinterRepository.queryReceiptsTemplateDetail(params: Map<String, Any>): BaseModel<NewReceiptTemplateModel> {
    var url: String? = null
    var method: String? = null
    var body: String? = null
    val result: BaseModel<NewReceiptTemplateModel>
    try {
        result = printerApi.queryReceiptsTemplateDetail(params)
        val trace = RequestTrace
        url = trace.url()
        method = trace.method()
        body = trace.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        var httpMsg: String? = null
        when (e) {
            is HttpException -> {
                val httpReq = e.response()?.raw()?.request
                url = httpReq?.url?.toString()
                method = httpReq?.method
                // The request body is written into an okio Buffer and decoded as UTF-8. Text over
                // 8192 chars keeps its first 8192 plus "...(truncated)", and any failure while
                // writing it leaves body null.
                body = try {
                    httpReq?.body?.let {
                        val buf = Buffer()
                        it.writeTo(buf)
                        val text = buf.readString(Charsets.UTF_8)
                        if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                    }
                } catch (ignored: Exception) {
                    null
                }
            }
            else -> {
                body = null
            }
        }
        // A non-HTTP error, or an HttpException with no raw request, leaves url null. All three
        // values are then taken from RequestTrace, replacing the body set to null above.
        if (url == null) {
            val trace = RequestTrace
            url = trace.url()
            method = trace.method()
            body = trace.body()
        }
        when (e) {
            is HttpException -> {
                if (e.code() == 401) {
                    // Stripping "Bearer " lets the raw token be compared with TokenCache. A
                    // missing header gives null, which can never equal the non-empty token this
                    // check requires.
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenCache.currentToken()
                    // Only a 401 for the token in use ends the session; stale or anonymous requests are just logged.
                    if (requestToken == currentToken && currentToken.isNotEmpty()) {
                        SessionManager.onUnauthorized()
                    } else {
                        ErrorReporter.report(
                            "Exception",
                            mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to maskToken(requestToken),
                                "currentToken" to maskToken(currentToken),
                                "requestUrl" to (url ?: ""),
                                "requestMethod" to (method ?: ""),
                                "requestBody" to (body ?: ""),
                                "stackTrack" to ErrorReporter.stackTrace()
                            )
                        )
                    }
                }
                httpMsg = try {
                    e.response()?.errorBody()?.source()?.use { source ->
                        val buf = Buffer()
                        // Caps the error-body read at 8192 bytes. A declared length of 300 reads
                        // at most 300, a length of 20000 is cut to 8192, and an unknown length of
                        // -1 also uses 8192; any read error gives null.
                        val len = e.response()?.errorBody()?.contentLength() ?: 0L
                        val byteCount = if (len >= 0) minOf(8192L, len) else 8192L
                        source.read(buf, byteCount)
                        buf.readUtf8()
                    }
                } catch (ignored: Exception) {
                    null
                }
            }
            else -> {}
        }
        // The x-tid response header wins as the logged xid, with RequestTrace.xid() used when it
        // is absent.
        val tid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        val ex = ApiException.from(e)
        val response = ex.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to response.code, "msg" to response.msg, "httpMsg" to httpMsg,
                "type" to ex.type.name, "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: RequestTrace.xid()),
                "requestUrl" to (url ?: ""), "requestMethod" to (method ?: ""), "requestBody" to (body ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        RequestTrace.clear()
        return response
    }
    // A non-zero code is logged as phase 2 and the result is still returned unchanged; code 0
    // skips the log and the clear.
    if (result.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code, "msg" to result.msg, "reason" to result.reason, "data" to result.data,
                "xid" to RequestTrace.xid(),
                "requestUrl" to (url ?: ""), "requestMethod" to (method ?: ""), "requestBody" to (body ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        RequestTrace.clear()
    }
    return result
}
