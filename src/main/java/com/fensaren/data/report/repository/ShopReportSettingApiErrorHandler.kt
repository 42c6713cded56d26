/*
 * Calls the report API for shop report settings and turns any failure of that call into a
 * BaseModel instead of throwing, except coroutine cancellation, which is rethrown. On success the
 * request URL, method and body come from RequestTrace. On failure they come from the
 * HttpException's raw request, or from RequestTrace when that gives no URL. A failure produces a
 * phase 1 report and returns the model built by ApiException at once. A success whose code is not
 * 0 produces a phase 2 report. RequestTrace.CurrentRequest is cleared after either report, so the
 * trace has to be read before then.
 */
package com.fensaren.data.report.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.report.model.ShopReportSettingModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

// 内部错误上报拦截器：在 data 层包裹网络请求，将异常经 ApiException 统一转成 BaseModel 返回。
suspend fun getShopReportSettingApiErrorHandler(shopIdList: List<String>): BaseModel<ShopReportSettingModel> {
    // These hold request details for both reports; they stay null until a trace or raw request
    // fills them, and a null is reported as "".
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null

    val reportSettingModel =
        try {
            val requestApi = ReportNetSource.getReportApi(null)
            // The list is sent as is, so an empty list still makes a request.
            val params = mapOf("shop_id_list" to shopIdList)
            val model = requestApi.getShopReportSetting(params)

            // Read only after the call returns; these values matter only if the phase 2 report
            // below fires.
            val currentRequest = RequestTrace.CurrentRequest
            requestUrl = currentRequest.url()
            requestMethod = currentRequest.method()
            requestBody = currentRequest.body()
            model
        } catch (e: Throwable) {
            // Rethrown so the coroutine stops instead of being reported and turned into an error
            // model.
            if (e is CancellationException) throw e
            e.printStackTrace()
            // HttpException 时从原始请求中读取诊断信息（URL/方法/body）
            var httpMsg: String? = null
            var xid: String? = null

            if (e is HttpException) {
                val request = e.response()?.raw()?.request
                requestUrl = request?.url?.toString()
                requestMethod = request?.method
                requestBody =
                    try {
                        request?.body?.let { requestBodyObj ->
                            val buffer = Buffer()
                            // writeTo copies the body into memory; any exception while doing so
                            // makes requestBody null, and the report still goes out.
                            requestBodyObj.writeTo(buffer)
                            val maxBytes = 8 * 1024
                            val bodyStr = buffer.readString(Charsets.UTF_8)
                            // The limit is checked against the character count: a 10,000-character
                            // body keeps its first 8192 characters plus "...(truncated)".
                            if (bodyStr.length > maxBytes) bodyStr.substring(0, maxBytes) + "...(truncated)" else bodyStr
                        }
                    } catch (_: Exception) {
                        null
                    }
            } else {
                // A non-HTTP error has no raw request, so the URL stays null and the fallback
                // below fills all three fields.
                requestBody = null
            }

            // 未取到请求 URL 时（例如非 HttpException），回退使用 RequestTrace 中记录的请求信息
            if (requestUrl == null) {
                // This also runs for an HttpException whose response or request was null.
                val currentRequest = RequestTrace.CurrentRequest
                requestUrl = currentRequest.url()
                requestMethod = currentRequest.method()
                requestBody = currentRequest.body()
            }

            if (e is HttpException) {
                val response = e.response()
                // 401 时仅当请求 token 与当前 token 一致且非空才判定为失效；
                // 否则视为旧请求或空请求的 401，只上报并忽略
                if (e.code() == 401) {
                    // A header "Bearer abc" gives "abc"; a missing header gives null, which cannot
                    // equal a token that passed isNotEmpty.
                    val requestToken = response?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                    val currentToken = SessionCache.userToken
                    if (requestToken == currentToken && currentToken.isNotEmpty()) {
                        // The session is ended only for a 401 on the token still in use; the other
                        // branch only reports.
                        SessionManager.onUnauthorized()
                    } else {
                        ErrorReporter.report(
                            "Exception",
                            mapOf(
                                    "msg" to "收到旧请求或空请求的401，已忽略",
                                    "requestToken" to maskToken(requestToken),
                                    "currentToken" to maskToken(currentToken),
                                    "requestUrl" to (requestUrl ?: ""),
                                    "requestMethod" to (requestMethod ?: ""),
                                    "requestBody" to (requestBody ?: ""),
                                    "stackTrack" to ErrorReporter.stackTrace()
                                )
                        )
                    }
                }

                xid = response?.headers()?.get("x-tid")

                try {
                    val body = response?.errorBody()
                    httpMsg =
                        body?.source()?.use { source ->
                            val buffer = Buffer()
                            val contentLength = body.contentLength()
                            val maxBytes = 8 * 1024L
                            // contentLength is -1 when unknown, so -1 reads up to 8192 bytes and
                            // 300 reads 300; read may return fewer, and any exception leaves
                            // httpMsg null.
                            val bytesToRead = if (contentLength >= 0) minOf(maxBytes, contentLength) else maxBytes
                            source.read(buffer, bytesToRead)
                            buffer.readUtf8()
                        }
                } catch (_: Exception) {
                }
            }

            // ApiException classifies the throwable, and toResponse gives the error model that
            // becomes this function's result.
            val apiException = ApiException.from(e)
            val exception = apiException.toResponse()
            val stackTrack = ErrorReporter.stackTrace()
            ErrorReporter.report(
                "apiError",
                mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to if (e is HttpException) e.code() else "",
                        "code" to exception.code,
                        "msg" to exception.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: RequestTrace.current.xid()),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to stackTrack
                    ),
                upload = true
            )
            // 取出请求后，移除信息
            RequestTrace.CurrentRequest.clear()
            // This returns from the whole function, so a failed call never reaches the phase 2
            // check.
            return exception
        }

    val currentRequest = RequestTrace.CurrentRequest
    // 内部错误上报：code != 0 视为内部异常
    if (reportSettingModel.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                    "phase" to 2,
                    "code" to reportSettingModel.code,
                    "msg" to reportSettingModel.msg,
                    "reason" to reportSettingModel.reason,
                    "data" to reportSettingModel.data,
                    "xid" to currentRequest.xid(),
                    "requestUrl" to (requestUrl ?: ""),
                    "requestMethod" to (requestMethod ?: ""),
                    "requestBody" to (requestBody ?: ""),
                    "stackTrace" to ErrorReporter.stackTrace()
                ),
            upload = true
        )
        // 取出请求后，移除信息
        currentRequest.clear()
    }

    return reportSettingModel
}

// 上报时对 token 脱敏，只保留末尾几位
private fun maskToken(token: CharSequence?): String? =
    when {
        token == null -> null
        // "abc123" becomes "******" and "abcdefgh1234" becomes "***1234", so a short token shows
        // only its length.
        token.length <= 8 -> "*".repeat(token.length)
        else -> "***" + token.takeLast(4)
    }
