/*
 * Sends a cloud print request for a QR code URL and turns any thrown error into a BaseModel<Any>,
 * logging each failure as critical. Request details for the log come from RequestTrace on success,
 * or from the HttpException's raw request first and RequestTrace second on failure. A 401 ends the
 * session through SessionManager only if its bearer token is the current TokenCache token;
 * otherwise the masked tokens are logged. Every logged failure path ends with
 * RequestTrace.clear().
 */
package com.fensaren.data.printer.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import kotlin.coroutines.cancellation.CancellationException
import monitor.Logging
import monitor.RequestTrace
import okio.Buffer
import retrofit2.HttpException

// Keeps only the tail of a token so log entries can still be compared.
private fun maskToken(token: CharSequence?): String? =
    if (token.isNullOrEmpty()) token?.toString() else "***" + token.takeLast(4)

suspend fun PrinterRepository.cloudPrintQRCode(shopId: String, qrCodeUrl: String, printerId: String): BaseModel<Any> {
    var url: String? = null
    var method: String? = null
    var body: String? = null
    val result: BaseModel<Any>
    try {
        // The three arguments go to the API as one map under the keys shop_id, qr_code_url and id;
        // no argument is checked here.
        result = printerApi.cloudPrintQRCode(
            mapOf("shop_id" to shopId, "qr_code_url" to qrCodeUrl, "id" to printerId)
        )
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
                // Serializes the outgoing body through a Buffer as UTF-8, cutting anything longer
                // than 8192 chars to 8192 plus a "...(truncated)" suffix; a failed write yields
                // null.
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
        // With no URL recovered from the exception (non-HTTP errors always land here), URL, method
        // and body are reread from RequestTrace.
        if (url == null) {
            val trace = RequestTrace
            url = trace.url()
            method = trace.method()
            body = trace.body()
        }
        when (e) {
            is HttpException -> {
                if (e.code() == 401) {
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenCache.token()
                    // Only a 401 for the token in use ends the session; stale or anonymous requests are just logged.
                    if (requestToken == currentToken && currentToken.isNotEmpty()) {
                        SessionManager.clear()
                    } else {
                        Logging.log(
                            "Exception",
                            mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to maskToken(requestToken),
                                "currentToken" to maskToken(currentToken),
                                "requestUrl" to (url ?: ""),
                                "requestMethod" to (method ?: ""),
                                "requestBody" to (body ?: ""),
                                "stackTrack" to Logging.stackTrace()
                            )
                        )
                    }
                }
                httpMsg = try {
                    e.response()?.errorBody()?.source()?.use { source ->
                        val buf = Buffer()
                        // Reads no more than 8192 bytes from the error body. For example, a length
                        // of 500 reads up to 500, 9000 reads up to 8192, and -1 reads up to 8192;
                        // use closes the source.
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
        // The server's x-tid header is preferred for the log entry's xid over RequestTrace.xid().
        val tid = (e as? HttpException)?.response()?.headers()?.get("x-tid")
        val ex = ApiException.from(e)
        val response = ex.toResponse<Any>()
        Logging.log(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? HttpException)?.code() ?: ""),
                "code" to response.code, "msg" to response.msg, "httpMsg" to httpMsg,
                "type" to ex.type.name, "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: RequestTrace.xid()),
                "requestUrl" to (url ?: ""), "requestMethod" to (method ?: ""), "requestBody" to (body ?: ""),
                "stackTrace" to Logging.stackTrace(),
            ),
            critical = true
        )
        RequestTrace.clear()
        return response
    }
    // A returned result with a non-zero code is logged as phase 2 with its reason and data, then
    // returned as is.
    if (result.code != 0) {
        Logging.log(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code, "msg" to result.msg, "reason" to result.reason, "data" to result.data,
                "xid" to RequestTrace.xid(),
                "requestUrl" to (url ?: ""), "requestMethod" to (method ?: ""), "requestBody" to (body ?: ""),
                "stackTrace" to Logging.stackTrace(),
            ),
            critical = true
        )
        RequestTrace.clear()
    }
    return result
}
