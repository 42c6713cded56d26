/*
 * Calls the batchHandle endpoint through CallWaiterRepository and turns every outcome except
 * coroutine cancellation into a BaseModel. A reply with a non-zero code is reported to
 * ErrorReporter as phase 2, using request details read from the shared
 * RequestTrace.CurrentRequest. A thrown error is reported as phase 1. Its details come from the
 * HttpException's raw request, with RequestTrace as fallback, and a 401 is first checked against
 * the cached session token. Both report paths then clear RequestTrace.CurrentRequest.
 */
package com.fensaren.data.call_waiter.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import okio.Buffer
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class CallWaiterBatchHandle(
    private val params: Map<String, Any>,
) {

    /**
     * Runs one batchHandle call without rethrowing, except on cancellation. A server reply is
     * returned as is, and a thrown error is reported and converted by ApiException into a
     * response.
     */
    suspend fun execute(): BaseModel<Any> {
        var result: Throwable? = null
        // This method only reads and clears this shared trace object; it never fills it.
        val requestInfo = RequestTrace.CurrentRequest
        val stackInfo = ErrorReporter
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null

        val model = try {
            // The also block runs only on a normal return, so after a thrown error requestUrl is
            // still null when the fallback check below runs.
            CallWaiterRepository.getApi(null).batchHandle(params).also {
                requestUrl = requestInfo.url()
                requestMethod = requestInfo.method()
                requestBody = requestInfo.body()
            }
        } catch (exception: Throwable) {
            // Cancellation is rethrown so the coroutine stops instead of being reported and turned
            // into an error response.
            if (exception is CancellationException) throw exception
            result = exception
            null
        }
        if (model != null) {
            // A code of 0 is returned with no report, and the trace is left uncleared.
            if (model.code != 0) {
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to model.code,
                        "msg" to model.msg,
                        "reason" to model.reason,
                        "data" to model.data,
                        "xid" to requestInfo.xid(),
                        "requestUrl" to (requestUrl.orEmpty()),
                        "requestMethod" to (requestMethod.orEmpty()),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to stackInfo.stackTrace(),
                    ),
                    upload = true,
                )
                requestInfo.clear()
            }
            return model
        }
        // The catch branch is what leaves model null and sets result, so the !! relies on that
        // path.
        result!!.printStackTrace()
        val isHttp = result is HttpException
        if (isHttp) {
            val request = (result as HttpException).response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val content = buffer.readString(Charsets.UTF_8)
                    // Bodies over 8192 chars are cut: a 10000-char body is reported as its first
                    // 8192 chars plus "...(truncated)". A body that throws while being written out
                    // gives null instead.
                    if (content.length > 8192) content.substring(0, 8192) + "...(truncated)" else content
                }
            } catch (e: Exception) { null }
        } else {
            // Non-HTTP errors have no raw request, and requestUrl is still null here, so the
            // fallback below always runs for them.
            requestBody = null
        }

        // 如果上面没能拿到 request 信息，从 RequestTrace 我们自己的记录中拿兜底
        if (requestUrl == null){
            requestUrl = requestInfo.url()
            requestMethod = requestInfo.method()
            requestBody = requestInfo.body()
        }

        var httpMsg: String? = null
        var tid: String? = null
        if (isHttp) {
            val httpEx = result as HttpException
            if (httpEx.code() == 401) {
                val requestTokenHeader = httpEx.response()?.raw()?.request?.header("Authorization")
                val requestToken = requestTokenHeader?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // Example: header "Bearer abcd1234" with cached token "abcd1234" calls
                // onUnauthorized. If the cache now holds "wxyz9999" or is empty, the 401 is only
                // reported, with both tokens shown as "***" plus their last four characters.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // tokens are masked before reporting
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                            "currentToken" to "***" + currentToken.takeLast(4),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to stackInfo.stackTrace(),
                        ),
                    )
                }
            }
            // When present, the server's x-tid header replaces the RequestTrace xid in the phase 1
            // report.
            tid = httpEx.response()?.headers()?.get("x-tid")
            httpMsg = try {
                httpEx.response()?.errorBody()?.source()?.use {
                    val buffer = Buffer()
                    val contentLength = httpEx.response()?.errorBody()?.contentLength() ?: 0L
                    // An unknown length (-1) reads up to 8192 bytes, a 300-byte body reads 300 and
                    // a 20000-byte body reads 8192; use closes the source afterward.
                    val bytesToRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                    it.read(buffer, bytesToRead)
                    buffer.readUtf8()
                }
            } catch (e: Exception) {
                null
            }
        }
        // ApiException.from maps the throwable to a typed error, and toResponse gives the
        // BaseModel that is both reported and returned.
        val apiEx = ApiException.from(result)
        val apiRes = apiEx.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1, //1 异常
                "exception" to result::class.java.simpleName,
                "e.code" to (if (isHttp) (result as HttpException).code() else ""),
                "code" to apiRes.code,
                "msg" to apiRes.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to (result.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (tid ?: requestInfo.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to stackInfo.stackTrace(),
            ),
            upload = true,
        )
        // 结束网络访问，重置数据
        requestInfo.clear()
        return apiRes
    }
}
