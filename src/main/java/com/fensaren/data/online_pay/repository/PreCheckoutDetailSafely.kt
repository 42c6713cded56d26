/*
 * Fetches the pre-checkout detail record list for the given parameters and converts every failure
 * of the api call into a BaseModel built by ApiException instead of letting it propagate. Thrown
 * errors are uploaded as phase 1, with the request url, method and body pulled from the
 * HttpException's raw request or, for errors without one, from RequestTrace.current. Responses
 * with a non-zero code are uploaded as phase 2. A 401 triggers SessionManager logout only if it
 * carried the token TokenCache currently holds. The trace is cleared after each upload.
 */
package com.fensaren.data.online_pay.repository

import com.fensaren.data.checkout.model.CheckoutRecordList
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun OnlinePayRepository.preCheckoutDetailSafely(params: Map<String, @JvmSuppressWildcards Any?>): BaseModel<CheckoutRecordList> {
    val result: BaseModel<CheckoutRecordList>
    val requestUrl: String?
    val requestMethod: String?
    val requestBody: String?
    val trace = RequestTrace.current
    try {
        result = onlinePayApi.preCheckoutDetail(params)
        requestUrl = trace.url()
        requestMethod = trace.method()
        requestBody = trace.body()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()

        // 在异常消费前提取请求信息（上报后会清除）
        var reqUrl: String? = null
        var reqMethod: String? = null
        var reqBody: String? = null
        if (e is HttpException) {
            val req = e.response()?.raw()?.request
            reqUrl = req?.url?.toString()
            reqMethod = req?.method
            // Any failure while copying the request body into the buffer yields a null body rather
            // than breaking the error path.
            reqBody = try {
                req?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val str = buffer.readString(Charsets.UTF_8)
                    // A body of exactly 8192 characters is kept whole; one of 8193 characters is
                    // cut to 8192 and gets the marker.
                    if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
                }
            } catch (_: Exception) { null }
        }
        // 如果没有从 HttpException 取到请求信息（Socket 异常等情况），从 RequestTrace 获取
        if (reqUrl == null) {
            val fallbackTrace = RequestTrace.current
            reqUrl = fallbackTrace.url()
            reqMethod = fallbackTrace.method()
            reqBody = fallbackTrace.body()
        }

        // 401总是从最新请求的角度进行更新，也就是只有最新的tokne获得了401才会进行更新
        var msg: String? = null
        var tid: String? = null
        if (e is HttpException) {
            if (e.code() == 401) {
                val sendToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // Logout happens only when the rejected request carried the non-empty token cached
                // now; a 401 for an older token leaves the session alone.
                if (sendToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    ErrorReporter.report("Exception", mutableMapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to sendToken?.takeLast(6),
                        "currentToken" to currentToken.takeLast(6),
                        "requestUrl" to reqUrl.orEmpty(),
                        "requestMethod" to reqMethod.orEmpty(),
                        "requestBody" to reqBody.orEmpty(),
                        "stackTrack" to ErrorReporter.stackTrace()
                    ))
                }
            }
            tid = e.response()?.headers()?.get("x-tid")
            msg = try {
                e.response()?.errorBody()?.source()?.use { src ->
                    val buf = Buffer()
                    // A missing error body makes the whole read null; when its content length is
                    // known and under 8192 bytes, only that many bytes are read, e.g. 300 of 300.
                    val maxBytes = (e.response()?.errorBody()?.contentLength() ?: 0L).let { if (it >= 0) minOf(8192L, it) else 8192L }
                    src.read(buf, maxBytes)
                    buf.readUtf8()
                }
            } catch (_: Exception) { null }
        }

        // The exception is mapped once, and its response is what the caller receives; its type
        // name goes into the report.
        val apiException = ApiException.from(e)
        val baseModel = apiException.toResponse()
        val causeType = (e.cause)?.javaClass?.simpleName ?: "null"

        ErrorReporter.report("apiError", mutableMapOf(
            "phase" to 1,
            "exception" to (e.javaClass.simpleName),
            "e.code" to (if (e is HttpException) e.code() else ""),
            "code" to baseModel.code,
            "msg" to baseModel.msg,
            "httpMsg" to msg,
            "type" to (apiException.type.name),
            "cause" to causeType,
            "xid" to (tid ?: RequestTrace.current.xid()),
            "requestUrl" to reqUrl.orEmpty(),
            "requestMethod" to reqMethod.orEmpty(),
            "requestBody" to reqBody.orEmpty(),
            "stackTrace" to ErrorReporter.stackTrace()
        ), upload = true)
        RequestTrace.current.clear()
        return baseModel
    }
    if (result.code != 0) {
        ErrorReporter.report(
            "apiError",
            mutableMapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to trace.xid(),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to requestBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // The trace is cleared only on the error path; a successful result leaves it untouched by
        // this function.
        trace.clear()
    }
    return result
}
