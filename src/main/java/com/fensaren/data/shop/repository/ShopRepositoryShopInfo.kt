/*
 * Loads one shop's info by a parameter map through the repository's shopApi and logs any failure
 * along with its request. A reply carrying a non-zero code is logged as phase 2 and passed back as
 * is. A thrown error is logged as phase 1, may clear the session on a matching 401, and is mapped
 * by ApiException into a BaseModel. The caller never sees the exception except on cancellation.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.shop.model.ShopsItemModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ShopRepository.getShopInfo(params: Map<String, Any>): BaseModel<ShopsItemModel> = try {
    shopApi.getShopInfoById(params).also { resp ->
        val trace = RequestTrace
        val requestUrl = trace.url()
        val requestMethod = trace.method()
        val requestBody = trace.body()
        // Only a non-zero code is logged. A code-0 reply returns without touching the trace.
        if (resp.code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to resp.code,
                    "msg" to resp.msg,
                    "reason" to resp.reason,
                    "data" to resp.data,
                    "xid" to trace.xid(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace(),
                ),
                upload = true,
            )
            trace.clear()
        }
    }
} catch (e: Throwable) {
    if (e is CancellationException) throw e
    e.printStackTrace()
    val isHttp = e is HttpException
    var url: String? = null
    var method: String? = null
    var body: String? = null
    // When the error is an HttpException, its raw request holds the exact URL, method and body of
    // the failed call.
    if (isHttp) {
        val req = (e as HttpException).response()?.raw()?.request
        url = req?.url?.toString()
        method = req?.method
        body = try {
            req?.body?.let {
                // The request body is copied into an okio buffer to read it as UTF-8. If that
                // throws, body becomes null and handling continues.
                val buffer = okio.Buffer(); it.writeTo(buffer)
                val text = buffer.readString(Charsets.UTF_8)
                // For example, 9000 characters become the first 8192 plus "...(truncated)".
                // Anything of 8192 or fewer is kept whole.
                if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
            }
        } catch (ignored: Exception) {
            null
        }
    }
    // Without a request taken from the HttpException, use the traced one
    if (url == null) {
        val trace = RequestTrace
        url = trace.url()
        method = trace.method()
        body = trace.body()
    }
    var xid: String? = null
    var httpErrorMsg: String? = null
    if (isHttp) {
        val httpEx = e as HttpException
        if (httpEx.code() == 401) {
            // Comparing the stripped Authorization value with the cached token stops a stale
            // request from clearing the session that a newer token opened. Mismatches are only
            // logged, with both tokens masked.
            val requestAuth = httpEx.response()?.raw()?.request?.header("Authorization")
                ?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // 只有 Token 匹配且非空才真正释放，其余情况只记录
            if (requestAuth == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            }else {
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestAuth),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (url ?: ""),
                        "requestMethod" to (method ?: ""),
                        "requestBody" to (body ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace(),
                    ),
                )
            }
        }
        // The x-tid response header, when present, overrides RequestTrace.xid() in the phase 1
        // log.
        xid = httpEx.response()?.headers()?.get("x-tid")
        httpErrorMsg = try {
            httpEx.response()?.errorBody()?.let { errBody ->
                errBody.source().use { source ->
                    val buf = okio.Buffer()
                    // Limit example: a content length of 500 reads at most 500 bytes. A length of
                    // -1 (unknown) reads at most 8192. Any read failure yields a null httpMsg.
                    val limit = if (errBody.contentLength() >= 0) minOf(8192L, errBody.contentLength()) else 8192L
                    source.read(buf, limit)
                    buf.readUtf8()
                }
            }
        } catch (ignored: Exception) {
            null
        }
    }
    // Both HTTP and non-HTTP errors are turned into the returned response here.
    val ex = ApiException.from(e)
    val resp = ex.toResponse()
    val trace = RequestTrace
    ErrorReporter.report(
        "apiError",
        mapOf(
            "phase" to 1,
            "exception" to e.javaClass.simpleName,
            "e.code" to (if (isHttp) (e as HttpException).code() else ""),
            "code" to resp.code,
            "msg" to resp.msg,
            "httpMsg" to httpErrorMsg,
            "type" to ex.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: trace.xid()),
            "requestUrl" to (url ?: ""),
            "requestMethod" to (method ?: ""),
            "requestBody" to (body ?: ""),
            "stackTrace" to ErrorReporter.stackTrace(),
        ),
        upload = true,
    )
    // Resetting happens after logging, so the traced request details are still readable while the
    // log is built.
    trace.clear()
    resp
}

// Only a short prefix of a token goes into the log
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.isEmpty()) "" else it.take(6).toString() + "***" }
