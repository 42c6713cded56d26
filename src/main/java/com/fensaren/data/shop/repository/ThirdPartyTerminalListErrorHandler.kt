/*
 * Fetches the third-party terminal list for a platform and shop, optionally narrowed by terminal
 * and POS id, and always returns a BaseModel. A thrown error has its request URL, method and body
 * recovered from the HttpException's raw request, or from RequestTrace.current when that yields no
 * URL. A 401 is confirmed through SessionManager only when its bearer token matches TokenCache,
 * and an "apiError" phase 1 event is sent before ApiException's response is returned. A parsed
 * response with a nonzero code is logged as phase 2. The trace is cleared only after logging.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.checkout.model.ThirdPartyTerminalListModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ShopRepository.getThirdPartyTerminalList(
    platform: String,
    shopId: String,
    terminalId: String?,
    posId: String?
): BaseModel<ThirdPartyTerminalListModel> {
    // These are filled on success or in the catch block, and each log map replaces a null with an
    // empty string.
    var url: String? = null
    var method: String? = null
    var requestBody: String? = null
    val resp = try {
        // Null ids are left out rather than sent empty. For example, terminalId "T1" with a null
        // posId gives platform, shop_id and terminal_id only.
        val params = mutableMapOf<String, String>(
            "platform" to platform,
            "shop_id" to shopId,
        ).apply {
            if (terminalId != null) put("terminal_id", terminalId)
            if (posId != null) put("pos_id", posId)
        }
        val result = shopApi.getThirdPartyTerminalList(params)
        val trace = RequestTrace.current
        url = trace.url()
        method = trace.method()
        requestBody = trace.body()
        result
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        // The body is read into a Buffer and logged truncated to 8192 characters followed by a
        // marker. A failure while reading it gives null instead of replacing the original error.
        if (e is HttpException) {
            val raw = e.response()?.raw()?.request
            url = raw?.url?.toString()
            method = raw?.method
            requestBody = try {
                raw?.body?.let { body ->
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val str = buffer.readString(Charsets.UTF_8)
                    if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                }
            } catch (_: Exception) {
                null
            }
        }
        // This fallback covers non-HTTP errors and raw requests without a URL, and it overwrites
        // all three fields.
        if (url == null) {
            val trace = RequestTrace.current
            url = trace.url()
            method = trace.method()
            requestBody = trace.body()
        }

        var xid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                val requestToken = e.response()?.raw()?.request
                    ?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // A request whose token differs from the cached one, or any 401 while the cache
                // holds an empty token, is only logged with masked tokens. This keeps a late reply
                // to a request sent before a token change from ending the session.
                if (requestToken != currentToken || currentToken.isEmpty()) {
                    ErrorReporter.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                            "currentToken" to "***" + currentToken.takeLast(4),
                            "requestUrl" to (url ?: ""),
                            "requestMethod" to (method ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                } else {
                    // The rejected token is the current one, so the 401 is confirmed as a real
                    // loss of authorization.
                    SessionManager.onUnauthorized()
                }
            }
            // A missing x-tid header makes the log map use RequestTrace's xid instead.
            xid = e.response()?.headers()?.get("x-tid")
            // At most 8192 bytes are taken in one read, with an unknown length (-1) treated as
            // 8192. Any read error leaves httpMsg null.
            httpMsg = e.response()?.errorBody()?.let {
                try {
                    it.source().use { source ->
                        Buffer().also { buf ->
                            source.read(buf, minOf(8192L, it.contentLength().let { len -> if (len >= 0) len else 8192L }))
                        }.readUtf8()
                    }
                } catch (_: Exception) {
                    null
                }
            }
        }
        val ex = ApiException.from(e)
        val response = ex.toResponse()
        val cause = e.cause?.javaClass?.simpleName ?: "null"
        val paramsMap = mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to ((e as? HttpException)?.code() ?: ""),
            "code" to response.code,
            "msg" to response.msg,
            "httpMsg" to httpMsg,
            "type" to ex.type.name,
            "cause" to cause,
            "xid" to (xid ?: RequestTrace.current.xid()),
            "requestUrl" to (url ?: ""),
            "requestMethod" to (method ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace(),
        )
        ErrorReporter.report("apiError", paramsMap, upload = true)
        RequestTrace.current.clear()
        return response
    }
    // Code 0 means success. Any other code is logged with the server's reason and data, and the
    // trace is cleared.
    if (resp.code != 0) {
        ErrorReporter.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to resp.code,
                "msg" to resp.msg,
                "reason" to resp.reason,
                "data" to resp.data,
                "xid" to RequestTrace.current.xid(),
                "requestUrl" to (url ?: ""),
                "requestMethod" to (method ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ), upload = true
        )
        RequestTrace.current.clear()
    }
    return resp
}
