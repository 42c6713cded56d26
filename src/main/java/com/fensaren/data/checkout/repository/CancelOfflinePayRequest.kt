/*
 * Calls the offline-payment cancel endpoint and turns every outcome into a BaseModel, reporting
 * failures along the way. On success, request details are read from the shared RequestTrace. When
 * the call throws, request details come from the HttpException's raw request first and
 * RequestTrace second. In that case a 401 may end the session, and ApiException builds the model
 * that is returned. A successful response with a non-zero code is reported as a business failure,
 * and both failure paths clear RequestTrace only after reporting from it.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * The three strings are sent as the body map, keyed payment_record_id, shop_id and reason.
 */
class CancelOfflinePayRequest(private val repository: CheckoutRepository,
    private val paymentRecordId: String, private val shopId: String, private val reason: String) {
    /**
     * Errors raised by the API call are not rethrown: they are reported and converted into an
     * error model, so callers check the model's code.
     */
    suspend fun execute(): BaseModel<Any> {
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        val response: BaseModel<Any>
        // 获取最后一个请求的详细信息
        val lastRequest = RequestTrace
        // 获取基础信息
        try {
            val api = repository.ghlPayApi
            response = api.cancelOfflinePay(mapOf("payment_record_id" to paymentRecordId, "shop_id"
                    to shopId, "reason" to reason))

            // Read after the call returns; on this path these values only feed the phase 2 report
            // below.
            requestUrl = lastRequest.url()
            requestMethod = lastRequest.method()
            requestBody = lastRequest.body()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()
            // 1. 从异常中提取请求快照 (网络层失败)
            if (e is HttpException) {
                // The raw request exists only for HTTP failures, and the null-safe chain leaves
                // requestUrl null when it is missing, which triggers the fallback below.
                val failedRequest = e.response()?.raw()?.request
                requestUrl = failedRequest?.url?.toString()
                requestMethod = failedRequest?.method
                requestBody = try {
                    failedRequest?.body?.let { body ->
                        Buffer().let {
                            body.writeTo(it)
                            // The body is capped at 8 * 1024 = 8192 characters: a 10,000-character
                            // body is logged as its first 8192 characters plus "...(truncated)".
                            it.readString(Charsets.UTF_8).let { s ->
                                if (s.length > 8 * 1024) s.substring(0, 8 * 1024) + "...(truncated)" else s
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A body that cannot be copied out yields null instead of breaking the error
                    // path.
                    null
                }
            }

            // 如果异常请求对象为空 (通常在非HTTP异常下)，从临时变量恢复
            if (requestUrl == null) {
                // Non-HTTP failures never set requestUrl above, so they always take this path and
                // use what RequestTrace last recorded.
                val trace = RequestTrace
                requestUrl = trace.url()
                requestMethod = trace.method()
                requestBody = trace.body()
            }

            // 优先从异常中提取服务端信息
            var serverXid: String? = null
            var serverHttpMsg: String? = null
            if (e is HttpException) {
                if (e.code() == 401) {
                    // Strips the "Bearer " prefix so the header can be compared with the cached
                    // token; a request without the header gives null, which never equals the
                    // non-null cached token.
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenCache.currentToken()
                    // 只有当请求用的 token 和当前最新的 token 相同时，才执行登出
                    if (requestToken == currentToken && currentToken.isNotEmpty()) {
                        // Logout happens only when the rejected token is the current non-empty
                        // one; a 401 for a token ending "abcd" after the cache holds one ending
                        // "wxyz" is only reported, with those last four characters.
                        SessionManager.onUnauthorized()
                    } else {
                        // 处理过时的请求导致的401，token 只记录末 4 位
                        ErrorReporter.report(
                            "Exception",
                            mapOf(
                                "msg" to "收到旧请求或空请求的401，已忽略",
                                "requestToken" to requestToken?.takeLast(4),
                                "currentToken" to currentToken.takeLast(4),
                                "requestUrl" to (requestUrl ?: ""),
                                "requestMethod" to (requestMethod ?: ""),
                                "requestBody" to (requestBody ?: ""),
                                "stackTrack" to ErrorReporter.stackTrace()
                            )
                        )
                    }
                }

                // Server trace id from the x-tid header; when it is absent, the report falls back
                // to RequestTrace.current.xid().
                serverXid = e.response()?.headers()?.get("x-tid")
                // 尝试读取并截断 httpMsg
                serverHttpMsg = try {
                    e.response()?.errorBody()?.source()?.use { source ->
                        val buffer = Buffer()
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // One read call of at most 8192 bytes, which may deliver fewer. A
                        // contentLength of 300 reads up to 300 bytes, 20000 reads up to 8192, and
                        // an unknown length of -1 also reads up to 8192.
                        source.read(buffer, if (contentLength >= 0L) minOf(8 * 1024L, contentLength) else 8 * 1024L)
                        buffer.readUtf8()
                    }
                } catch (ex: Exception) {
                    null
                }
            }

            // 2. 统一进行异常识别和包装
            val serviceEx = ApiException.from(e)
            // This model is both logged under code and msg and returned, so the report shows what
            // the caller receives.
            val errorModel = serviceEx.toResponse()

            // 3. 上报日志
            ErrorReporter.report(
                "apiError", mapOf(
                    "phase" to 1,
                    "exception" to e.javaClass.simpleName,
                    "e.code" to if (e is HttpException) e.code() else "",
                    "code" to errorModel.code,
                    "msg" to errorModel.msg,
                    "httpMsg" to serverHttpMsg,
                    "type" to serviceEx.type.name,
                    "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                    // 使用从服务器读取到的 serverXid
                    // 如果成功读取，则使用它；否则，提供一个默认值
                    "xid" to (serverXid ?: RequestTrace.current.xid()),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ), upload = true
            )

            // 上报后清理
            RequestTrace.clear()
            // 4. 返回统一格式的模型
            return errorModel
        }

        // 处理本地识别的业务失败
        if (response.code != 0) {
            // 上报本地业务失败
            ErrorReporter.report(
                "apiError", mapOf(
                    "phase" to 2,
                    "code" to response.code,
                    "msg" to response.msg,
                    "reason" to response.reason,
                    "data" to response.data, // 记录完整的响应数据
                    "xid" to lastRequest.xid(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ), upload = true
            )
            // Only the two failure paths clear the shared trace; a code of 0 leaves it in place.
            lastRequest.clear()
        }
        return response
    }
}
