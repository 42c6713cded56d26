/*
 * Fetches the kiosk setting for a shop through the repository's shopApi and logs every failure
 * together with the request that caused it. A reply whose code is not 0 is logged as phase 2 and
 * returned unchanged. A thrown error is logged as phase 1 and converted through ApiException into
 * a BaseModel, so callers always get a response value back instead of an exception, except on
 * cancellation.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.shop.model.KioskSettingModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun ShopRepository.getKioskSetting(shopId: String): BaseModel<KioskSettingModel> = try {
    shopApi.getKioskSetting(shopId).also { resp ->
        val trace = RequestTrace
        val requestUrl = trace.url()
        val requestMethod = trace.method()
        val requestBody = trace.body()
        // A non-zero code counts as a failure even though the HTTP call itself succeeded. On code
        // 0 nothing is logged and the trace is not reset.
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
    // The raw OkHttp request attached to the failed response gives the URL, method and body that
    // were actually sent.
    if (isHttp) {
        val req = (e as HttpException).response()?.raw()?.request
        url = req?.url?.toString()
        method = req?.method
        body = try {
            req?.body?.let {
                // Writing the body into an okio buffer is how it becomes text. Any failure here
                // leaves body null rather than stopping the error handling.
                val buffer = okio.Buffer(); it.writeTo(buffer)
                val text = buffer.readString(Charsets.UTF_8)
                // For example, a 10000-character body is logged as its first 8192 characters
                // followed by "...(truncated)".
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
            // The "Bearer " prefix is stripped so the header can be compared with the bare cached
            // token. A request sent with an earlier token therefore does not clear a session that
            // now holds a newer one.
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
        // The server's x-tid header is preferred as the logged xid. Without it, the final log
        // falls back to RequestTrace.xid().
        xid = httpEx.response()?.headers()?.get("x-tid")
        httpErrorMsg = try {
            httpEx.response()?.errorBody()?.let { errBody ->
                errBody.source().use { source ->
                    val buf = okio.Buffer()
                    // The error body is capped at 8192 bytes. A known length of 300 gives a limit
                    // of 300, while an unknown length (-1) keeps 8192. A single read may still
                    // return fewer bytes than the limit.
                    val limit = if (errBody.contentLength() >= 0) minOf(8192L, errBody.contentLength()) else 8192L
                    source.read(buf, limit)
                    buf.readUtf8()
                }
            }
        } catch (ignored: Exception) {
            null
        }
    }
    // Every Throwable other than cancellation, HTTP or not, ends up here as the BaseModel that is
    // returned.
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
    // The trace is reset only after the failure log has been written.
    trace.clear()
    resp
}

// Only a short prefix of a token goes into the log
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.isEmpty()) "" else it.take(6).toString() + "***" }
