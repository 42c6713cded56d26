/*
 * Runs one createCustomer request and hands the caller a BaseModel for both business failures and
 * thrown errors. invoke calls the API, then reads the URL, method and body from RequestTrace. A
 * result with a non-zero code is logged as a phase 2 apiError. A thrown error goes to handleError
 * instead. handleError rebuilds the request details, decides whether a 401 should log the session
 * out, reads up to 8 KiB of the error body, logs a phase 1 apiError and turns the throwable into a
 * response through ApiException. Both failure paths call RequestTrace.current.clear(), while a code-0 result
 * returns without it.
 */
package com.fensaren.data.crm.repository

import com.fensaren.data.crm.model.CustomerModel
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

class CreateCustomerApiCall(
    private val repository: CRMRepository,
    private val customerModel: CustomerModel
) {
    /**
     * 执行 createCustomer 请求并统一处理错误。
     */
    suspend operator fun invoke(scope: CoroutineScope): BaseModel<CustomerModel> {
        // These start as null so that, when createCustomer throws before the trace is read,
        // handleError receives null URL and method and resolves them itself.
        var requestUrl: String? = null
        var requestMethod: String? = null
        var requestBody: String? = null
        val result = try {
            val model = repository.crmApi.createCustomer(customerModel)
            // The trace is read only after the call has returned, so these values are taken once
            // the request has finished.
            val trace = RequestTrace
            requestUrl = trace.url()
            requestMethod = trace.method()
            requestBody = trace.body()
            model
        } catch (err: Throwable) {
            if (err is CancellationException) throw err
            // Returning here skips the business-code check below, and the traced body is not
            // forwarded to handleError.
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
            // The trace is ended only on this failure branch.
            RequestTrace.current.clear()
        }
        return result
    }

    /**
     * 统一错误处理，输出日志并返回标准化响应。
     */
    private fun handleError(err: Throwable, tracedUrl: String?, tracedMethod: String?): BaseModel<CustomerModel> {
        err.printStackTrace()
        // 尽量从 HttpException 响应中提取 xid 与具体错误体
        val http = err as? HttpException
        // The traced values seed these locals. For an HttpException they are overwritten by the
        // raw request's values, even when those are null.
        var baseUrl = tracedUrl
        var requestMethod = tracedMethod
        var requestBody: String? = null
        if (http != null) {
            val request = http.response()?.raw()?.request
            baseUrl = request?.url?.toString()
            requestMethod = request?.method
            // The body is written into a new Buffer. Text longer than 8 * 1024 = 8192 characters
            // keeps its first 8192 and gains the "...(truncated)" marker. A failure while writing
            // gives null, so the error path carries on.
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
            // This fallback replaces all three values together, including any body read above.
            baseUrl = RequestTrace.current.url()
            requestMethod = RequestTrace.current.method()
            requestBody = RequestTrace.current.body()
        }

        if (http?.code() == 401) {
            // Removing "Bearer " lets the header be compared with the cached token. A missing
            // header gives null, which never equals the current token.
            val requestToken = http.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = TokenCache.currentToken()
            // Logout needs an exact match with a non-empty current token. For example, a request
            // sent before a token change carries the old token and is only logged.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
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

        // A missing x-tid header falls back to RequestTrace.xid() when logging.
        val xid = if (http != null) http.response()?.headers()?.get("x-tid") else null
        val httpMsg = if (http != null) {
            try {
                // use closes the error body source after one read.
                http.response()?.errorBody()?.source()?.use { bufferedSource ->
                    val buffer = Buffer()
                    val contentLength = http.response()?.errorBody()?.contentLength() ?: 0L
                    // An unknown length of -1 reads up to 8192 bytes, and a known length of 300
                    // reads min(8192, 300) = 300. A single read may return fewer bytes.
                    bufferedSource.read(buffer, if (contentLength >= 0) kotlin.math.min(8 * 1024L, contentLength) else 8 * 1024L)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
        } else {
            null
        }

        // The caller's response comes from this mapping, not from the raw error body.
        val apiEx = ApiException.from(err)
        val resp = apiEx.toResponse()

        val root = err.cause
        // Only the immediate cause is named, with the text "null" when there is none.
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
