/*
 * Runs one createTag request with a parameter map and returns a BaseModel for success, business
 * failure or thrown error. invoke calls the API and reads the request details from RequestTrace. A
 * non-zero code is logged as phase 2, and exceptions go to handleError. handleError gathers URL,
 * method and body from the HttpException's raw request or from RequestTrace. It logs the session
 * out only for a 401 carrying the current token, captures up to 8 KiB of error body, logs phase 1
 * and maps the throwable through ApiException. Each failure path ends RequestTrace, and a code-0
 * result does not.
 */
package com.fensaren.data.crm.repository

import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import retrofit2.HttpException

class CreateTagApiCall(
    private val repository: CRMRepository,
    private val params: Map<String, Any?>
) {
    /**
     * 执行 createTag 请求并统一处理错误。
     */
    suspend operator fun invoke(scope: CoroutineScope): BaseModel<Any> {
        // These stay null when createTag throws, which leaves handleError to find the request
        // details.
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        val result = try {
            val model = repository.crmApi.createTag(params)
            val trace = RequestTrace
            // The trace values are taken after the call completes.
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
            model
        } catch (err: Throwable) {
            if (err is CancellationException) throw err
            // The early return bypasses the phase 2 check, and requestBody is not passed on.
            return handleError(err, requestUrl, requestMethod)
        }
        // 业务层返回码非成功视为错误
        if (result.code != 0) {
            ErrorReporter.report(
                "apiError",
                mapOf(
                    "phase" to 2,
                    "code" to result.code,
                    "msg" to result.msg,
                    "reason" to result.reason,
                    "data" to result.data,
                    "xid" to RequestTrace.xid(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
                upload = true
            )
            // RequestTrace.current.clear() runs here only for a non-zero code.
            RequestTrace.current.clear()
        }
        return result
    }

    /**
     * 统一错误处理，输出日志并返回标准化响应。
     */
    private fun handleError(err: Throwable, tracedUrl: String?, tracedMethod: String?): BaseModel<Any> {
        err.printStackTrace()
        // 尽量从 HttpException 响应中提取 xid 与具体错误体
        val http = err as? HttpException
        // For an HttpException these seeds are replaced by the raw request's URL and method, null
        // included.
        var baseUrl = tracedUrl
        var requestMethod = tracedMethod
        var requestBody: String? = null
        if (http != null) {
            val request = http.response()?.raw()?.request
            baseUrl = request?.url?.toString()
            requestMethod = request?.method
            // The request body is copied through a Buffer and capped at 8192 characters plus
            // "...(truncated)". A write failure yields null rather than propagating.
            requestBody = request?.let { req ->
                try {
                    req.body?.let { body ->
                        val buffer = Buffer()
                        body.writeTo(buffer)
                        val content = buffer.readString(Charsets.UTF_8)
                        if (content.length > 8 * 1024) content.substring(0, 8 * 1024) + "...(truncated)" else content
                    }
                } catch (ex: Exception) {
                    null
                }
            }
        }
        // 未取得请求地址时回退到请求追踪记录
        if (baseUrl == null) {
            // URL, method and body are all replaced together when no URL was found.
            baseUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }

        if (http?.code() == 401) {
            // The token is compared after "Bearer " is stripped. A null header cannot match.
            val requestToken = http.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                // 如果请求携带的是当前有效 token，则触发登出
                SessionManager.onUnauthorized()
            } else {
                // 否则视为旧请求或空请求，忽略本次 401
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to requestToken?.takeLast(4),
                        "currentToken" to currentToken.takeLast(4),
                        "requestUrl" to (baseUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }

        // When the x-tid header is absent, the log uses RequestTrace.xid().
        val xid = if (http != null) http.response()?.headers()?.get("x-tid") else null
        val httpMsg = if (http != null) {
            try {
                // The source is closed by use.
                http.response()?.errorBody()?.source()?.use { bufferedSource ->
                    val buffer = Buffer()
                    val contentLength = http.response()?.errorBody()?.contentLength() ?: 0L
                    // A length of -1 means unknown and reads up to 8192 bytes. A length of 50
                    // reads 50. A length of 0 yields an empty string.
                    bufferedSource.read(buffer, if (contentLength >= 0) kotlin.math.min(8 * 1024L, contentLength) else 8 * 1024L)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        } else {
            null
        }

        // The returned response is built from this mapping.
        val apiEx = ApiException.from(err)
        val resp = apiEx.toResponse()

        val root = err.cause
        // This is the simple class name of the direct cause, or "null".
        val rootName = root?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to err.javaClass.simpleName,
                "e.code" to if (err is HttpException) err.code() else "",
                "code" to resp.code,
                "msg" to resp.msg,
                "httpMsg" to httpMsg,
                "type" to apiEx.type.name,
                "cause" to rootName,
                "xid" to (xid ?: RequestTrace.xid()),
                "requestUrl" to (baseUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // The trace is ended before the mapped response is returned.
        RequestTrace.current.clear()
        return resp
    }
}
