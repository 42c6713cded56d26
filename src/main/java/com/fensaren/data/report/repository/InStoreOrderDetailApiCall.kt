/*
 * Requests in-store order details for a time range and a list of shop ids through the report API,
 * and returns a BaseModel instead of rethrowing failures, except coroutine cancellation. After a
 * successful call, the request URL, method and body are read from the shared
 * RequestTrace.CurrentRequest. A thrown failure is turned into a response by ApiException and
 * reported as phase 1, with request details taken from the failed HTTP request or from the trace.
 * A returned response whose code is not 0 is reported as phase 2. Both reporting paths clear the
 * trace, while a code-0 response leaves it as it is.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.report.model.InStoreOrderDetailModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

suspend fun getInStoreOrderDetailApiCall(
    startTime: Long,
    endTime: Long,
    shopIdList: List<Int>
): BaseModel<InStoreOrderDetailModel> {
    // 请求成功读取到的 url/method 在异常时继续沿用
    var requestUrl: String? = null
    var requestMethod: String? = null
    // This can be a val because it is assigned only on the try path, and the catch path always
    // returns before it is read.
    val traceBody: String?
    val response = try {
        // The three arguments travel as one map under the keys start_time, end_time and
        // shop_id_list.
        val result = ReportNetSource.getReportApi(null).getInStoreOrderDetail(
            mapOf(
                "start_time" to startTime,
                "end_time" to endTime,
                "shop_id_list" to shopIdList
            )
        )
        // The trace is read right after the call, so URL, method and body are ready for the phase
        // 2 report below.
        val req = RequestTrace.CurrentRequest
        requestUrl = req.url()
        requestMethod = req.method()
        traceBody = req.body()
        result
    } catch (e: Throwable) {
        // Rethrowing cancellation lets coroutine cancellation propagate instead of becoming an
        // error response.
        if (e is CancellationException) throw e
        e.printStackTrace()
        var requestBody: String? = null
        var xTid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            // For HTTP errors, the failed request comes from the raw OkHttp response, and its
            // values replace any trace values.
            val req = e.response()?.raw()?.request
            requestUrl = req?.url?.toString()
            requestMethod = req?.method
            // The body is copied into a buffer and capped at 8192 characters; for example, a
            // 10000-character body becomes its first 8192 characters plus "...(truncated)". Any
            // failure while reading yields null.
            requestBody = try { req?.body?.let {
                    val buffer = okio.Buffer()
                    it.writeTo(buffer)
                    val bodyStr = buffer.readString(java.nio.charset.Charset.forName("UTF-8"))
                    // 可根据实际情况裁剪过长body
                    if (bodyStr.length > 8 * 1024) bodyStr.substring(0, 8 * 1024) + "...(truncated)" else bodyStr
                }
            } catch (ex: Exception) {
                null
            }
        }
        // The code falls back to the trace when the HTTP response gave no URL, and for every
        // failure that is not an HttpException.
        if (requestUrl == null) {
            val req = RequestTrace.CurrentRequest
            requestUrl = req.url()
            requestMethod = req.method()
            requestBody = req.body()
        }
        if (e is HttpException){
            if(e.code() == 401){
                // The Bearer prefix is stripped so the header can be compared with the cached
                // token.
                val requestToken = e.response()?.raw()?.request?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val currentToken = SessionCache.userToken
                // Only a 401 sent with the current, non-empty token triggers onUnauthorized. A 401
                // from a request whose token differs from SessionCache.userToken, or that had no
                // header, is only logged.
                if(requestToken == currentToken && currentToken.isNotEmpty()){
                    SessionManager.onUnauthorized()
                }else{
                    ErrorReporter.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            // 只记录令牌末尾，避免泄露完整凭据
                            "requestToken" to requestToken?.takeLast(6),
                            "currentToken" to currentToken.takeLast(6),
                            "requestUrl" to requestUrl.orEmpty(),
                            "requestMethod" to requestMethod.orEmpty(),
                            "requestBody" to requestBody.orEmpty(),
                            "stackTrack" to ErrorReporter.stackTrace(),
                        )
                    )
                }
            }
            // An x-tid response header, when present, takes priority over the trace xid in the
            // phase 1 report.
            xTid = e.response()?.headers()?.get("x-tid")
            // 限制长度，防止极大 body 影响性能
            val respBody = try { e.response()?.errorBody()?.source()?.use { source ->
                    val buffer = okio.Buffer()
                    val maxLen = 8 * 1024L
                    // This does one read of at most 8192 bytes: a content length of 300 reads up
                    // to 300, a length of 20000 reads up to 8192, and an unknown length (-1) reads
                    // up to 8192.
                    source.read(buffer, if (e.response()?.errorBody()?.contentLength()?:0 >= 0) minOf(maxLen, e.response()?.errorBody()?.contentLength() ?: maxLen) else maxLen)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
            httpMsg = respBody
        }
        // The throwable is mapped to a typed error, and its toResponse gives the BaseModel
        // returned to the caller.
        val apiException = ApiException.from(e)
        val response = apiException.toResponse()
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: RequestTrace.CurrentRequest.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        // The shared trace is cleared once the failure has been reported.
        RequestTrace.CurrentRequest.clear()
        return response
    }
    // A response arrived, but a non-zero code marks it as a business error, reported with the body
    // captured on the try path.
    if(response.code != 0){
        val req = RequestTrace.CurrentRequest
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to req.xid(),
                "requestUrl" to requestUrl.orEmpty(),
                "requestMethod" to requestMethod.orEmpty(),
                "requestBody" to traceBody.orEmpty(),
                "stackTrace" to ErrorReporter.stackTrace(),
            ),
            upload = true
        )
        req.clear()
    }
    return response
}
