/*
 * Fetches the checkout history list for an order and shop and always hands back a BaseModel. A
 * successful call reads its request details from RequestTrace. A throw builds a request snapshot
 * from the HttpException, falling back to RequestTrace. A throw may also log the user out on a 401
 * whose token is still current, and it reads an x-tid and up to 8192 bytes of error body. It then
 * returns ApiException's model after a phase 1 report. A non-zero code in a successful response
 * triggers a phase 2 report and then a RequestTrace clear.
 */
package com.fensaren.data.checkout.repository

import com.fensaren.data.checkout.model.CheckoutHistoryModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseListModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * orderId and shopId are passed straight through as the two arguments of getCheckoutHistoryList.
 */
class CheckoutHistoryRequest(
    private val repository: CheckoutRepository,
    private val orderId: String, private val shopId: String,
) {

    /**
     * Failures from the API call come back as an error model rather than an exception, so callers
     * must inspect code.
     */
    suspend fun execute(): BaseModel<BaseListModel<CheckoutHistoryModel>> {
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        // A val without an initializer works here because the catch branch always returns, so only
        // the success path reaches the code check.
        val response: BaseModel<BaseListModel<CheckoutHistoryModel>>
        // 获取最后一个请求的详细信息
        val lastRequest = RequestTrace
        // 获取基础信息
        try {
            val api = repository.checkoutApi
            // Any failure here jumps to the catch with all three snapshot variables still null.
            response = api.getCheckoutHistoryList(orderId, shopId)

            requestUrl = lastRequest.url()
            requestMethod = lastRequest.method()
            requestBody = lastRequest.body()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            e.printStackTrace()
            // 1. 从异常中提取请求快照 (网络层失败)
            if (e is HttpException) {
                // For an HttpException the snapshot comes from the raw OkHttp response's request,
                // so RequestTrace is consulted only when that request is missing.
                val failedRequest = e.response()?.raw()?.request
                requestUrl = failedRequest?.url?.toString()
                requestMethod = failedRequest?.method
                requestBody = try {
                    failedRequest?.body?.let { body ->
                        Buffer().let {
                            body.writeTo(it)
                            // A 9000-character body is cut to 8192 characters plus
                            // "...(truncated)"; bodies of 8192 characters or fewer pass through
                            // unchanged.
                            it.readString(Charsets.UTF_8).let { s ->
                                if (s.length > 8 * 1024) s.substring(0, 8 * 1024) + "...(truncated)" else s
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any failure while copying the body leaves requestBody null, which is logged
                    // as an empty string.
                    null
                }
            }

            // 如果异常请求对象为空 (通常在非HTTP异常下)，从临时变量恢复
            if (requestUrl == null) {
                // Reached for every non-HTTP failure and for HTTP failures whose response carries
                // no raw request.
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
                    // The Authorization header minus "Bearer " is the token this request carried,
                    // or null when the header is absent.
                    val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = TokenCache.currentToken()
                    // 只有当请求用的 token 和当前最新的 token 相同时，才执行登出
                    if (requestToken == currentToken && currentToken.isNotEmpty()) {
                        // Equal non-empty tokens mean the current session itself was rejected. An
                        // empty cached token or a differing request token only produces the
                        // Exception report, which holds four trailing characters of each token.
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

                // Kept apart from RequestTrace.current.xid() so the report prefers the server-issued id
                // and uses the trace only as a fallback.
                serverXid = e.response()?.headers()?.get("x-tid")
                // 尝试读取并截断 httpMsg
                serverHttpMsg = try {
                    e.response()?.errorBody()?.source()?.use { source ->
                        val buffer = Buffer()
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // Requests min(8192, contentLength) bytes. A negative length, meaning
                        // unknown, requests up to 8192, while a zero length reads nothing and
                        // gives an empty message.
                        source.read(buffer, if (contentLength >= 0L) minOf(8 * 1024L, contentLength) else 8 * 1024L)
                        buffer.readUtf8()
                    }
                } catch (ex: Exception) {
                    null
                }
            }

            // 2. 统一进行异常识别和包装
            val serviceEx = ApiException.from(e)
            // serviceEx also supplies the type name that the phase 1 report logs.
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
            // The clear follows the report because the report reads the xid from this same trace.
            lastRequest.clear()
        }
        // A successful model and a business failure both return here unchanged; phase 2 only logs.
        return response
    }}
