/*
 * Wraps the update-settings call so that a thrown failure becomes a returned BaseModel, while
 * cancellation is rethrown. HTTP and non-HTTP failures are described from the raw request or from
 * RequestTrace and uploaded as phase 1, with the model built by ApiException. A 401 carrying the
 * current session token triggers SessionManager.onUnauthorized, and other 401s are only logged
 * with masked tokens. A reply with a non-zero code is uploaded as phase 2 before being returned.
 */
package com.fensaren.data.manage.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import okio.Buffer
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace

suspend fun apiErrorHandlerUpdateThirdDeliverySetting(params: Map<String, Any>): BaseModel<Any> {
    var logUrl: String? = null
    var logMethod: String? = null
    var logBody: String? = null
    val reqTrace  = RequestTrace
    // Reading the trace right after the call gives the phase 2 report the URL, method and body of
    // the request just made.
    val data: BaseModel<Any> = try {
        val tmp = ThirdDeliverySettingRepository.apiService().updateThirdDeliverySetting(params)
        logUrl = reqTrace.url()
        logMethod = reqTrace.method()
        logBody = reqTrace.body()
        tmp
    } catch (exc: Throwable) {
        // Coroutine cancellation is passed on rather than logged and converted into an error
        // response.
        if (exc is CancellationException) throw exc
        //检测是否过期
        exc.printStackTrace()
        var e: HttpException? = null
        if (exc is HttpException) {
            e = exc
            val raw = e.response()?.raw()
            logUrl = raw?.request?.url?.toString()
            logMethod = raw?.request?.method
            // The request body is written to an okio Buffer and read back as UTF-8, truncated to
            // 8192 characters plus a marker when longer. A failure during the copy yields null.
            logBody = try {
                raw?.request?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    buffer.readString(Charsets.UTF_8).let { s ->
                        if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                    }
                }
            } catch (_: Exception) {
                null
            }
        }
        // These values are used when the failure was not HTTP or when the raw request gave no URL.
        if (logUrl == null) {
            logUrl = reqTrace.url()
            logMethod = reqTrace.method()
            logBody = reqTrace.body()
        }
        if (e != null && e.code() == 401) {
            val req = e.response()?.raw()?.request
            // Stripping "Bearer " leaves the bare token. A missing header gives null, which never
            // matches the cached token.
            val requestToken = req?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken

            // A 401 ends the session only when it was sent with the token still cached and that
            // token is non-empty. For example, an old request signed "Bearer abcdefgh" after a
            // token change is reported with "abcdef***", and tokens of six characters or fewer are
            // shown as asterisks only.
            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                // 请求令牌与当前令牌一致且不为空时处理
                SessionManager.onUnauthorized()
            } else {
                // 收到旧请求或空请求的401，忽略不处理
                // 记录日志便于调试
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to maskToken(requestToken),
                        "currentToken" to maskToken(currentToken),
                        "requestUrl" to (logUrl ?: ""),
                        "requestMethod" to (logMethod ?: ""),
                        "requestBody" to (logBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }
        // The x-tid response header takes priority over RequestTrace's id in the phase 1 report.
        val xid = e?.response()?.headers()?.get("x-tid")
        var errorBody: String? = null
        if (e != null) {
            val source = try {
                e.response()?.errorBody()?.source()
            } catch (_: Exception) {
                null
            }
            if (source != null) {
                try {
                    errorBody = source.use { src ->
                        val buffer = Buffer()
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // The byte cap is the smaller of 8192 and the known length: 300 reads up
                        // to 300, 50000 reads up to 8192, and -1 reads up to 8192. The single read
                        // may return less.
                        val maxBytes = if (contentLength >= 0) minOf(
                            8192L,
                            contentLength
                        ) else 8192L
                        src.read(buffer, maxBytes)
                        buffer.readUtf8()
                    }
                } catch (_: Exception) {
                    errorBody = null
                }
            }
        }
        // The error model returned below comes from ApiException, and its code and msg also go
        // into the report.
        val exception = ApiException.from(exc)
        val errorBaseModel = exception.toResponse()
        val cause = exc.cause?.javaClass?.simpleName ?: "null"
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to exc.javaClass.simpleName,
                "e.code" to (if (e != null) e.code() else ""),
                "code" to errorBaseModel.code,
                "msg" to errorBaseModel.msg,
                "httpMsg" to errorBody,
                "type" to exception.type.name,
                "cause" to cause,
                "xid" to (xid ?: reqTrace.xid()),
                "requestUrl" to (logUrl ?: ""),
                "requestMethod" to (logMethod ?: ""),
                "requestBody" to (logBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // Clearing happens only on reported paths. A reply with code 0 does not clear the trace.
        reqTrace.clear()
        return errorBaseModel
    }
    // A reply that arrived normally but has a non-zero code is logged as phase 2 with its reason
    // and data, and it is still returned as is.
    if (data.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to data.code,
                "msg" to data.msg,
                "reason" to data.reason,
                "data" to data.data,
                "xid" to reqTrace.xid(),
                "requestUrl" to (logUrl ?: ""),
                "requestMethod" to (logMethod ?: ""),
                "requestBody" to (logBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        reqTrace.clear()
    }
    return data
}

// 日志中只保留令牌的前几位
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length <= 6) "*".repeat(it.length) else it.substring(0, 6) + "***" }
