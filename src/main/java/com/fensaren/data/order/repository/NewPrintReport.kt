/*
 * Calls cloudPrinterApi.newPrintReport and returns its BaseModel, reporting problems through
 * ErrorReporter in two phases. A model that comes back with a nonzero code is reported as phase 2,
 * using request details from RequestTrace.CurrentRequest. A thrown error is reported as phase 1.
 * Before that report, the code takes the request details from the HttpException where it can,
 * handles a 401 against the stored session token, and turns the error into a BaseModel through
 * ApiException. The request record is cleared after each report, so its values must be read before
 * clear is called.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Throws only on cancellation: any other Throwable from the call is logged and converted into a
 * BaseModel through ApiException, so callers only check the returned code.
 */
suspend fun CloudPrinterRepository.newPrintReport(params: Map<String, Any>): BaseModel<Any> {
    return try {
        cloudPrinterApi.newPrintReport(params).also {
            // The request record is read before the code check, but it is used and cleared only
            // when the code is nonzero; a code of 0 leaves it untouched.
            val reqSnapshot = RequestTrace.CurrentRequest
            val reqUrl = reqSnapshot.url()
            val reqMethod = reqSnapshot.method()
            val reqBody = reqSnapshot.body()
            if (it.code != 0) {
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to it.code,
                        "msg" to it.msg,
                        "reason" to it.reason,
                        "data" to it.data,
                        "xid" to reqSnapshot.xid(),
                        "requestUrl" to (reqUrl ?: ""),
                        "requestMethod" to (reqMethod ?: ""),
                        "requestBody" to (reqBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                reqSnapshot.clear()
            }
        }
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        e.printStackTrace()
        val reqUrlDef: String?
        val reqMethodDef: String?
        val reqBodyDef: String?
        if (e is HttpException) {
            // For an HttpException, the request comes from the raw OkHttp response behind it; if
            // any link in that chain is null, the matching value stays null.
            val rawReq = e.response()?.raw()?.request
            reqUrlDef = rawReq?.url?.toString()
            reqMethodDef = rawReq?.method
            reqBodyDef = rawReq?.body?.let { body ->
                try {
                    // The body is copied into an Okio buffer and decoded as UTF-8. A
                    // 10000-character body keeps its first 8192 characters plus the truncation
                    // marker, and a write or decode failure yields null instead of escaping the
                    // handler.
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val text = buffer.readString(Charsets.UTF_8)
                    if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                } catch (ex: Exception) {
                    null
                }
            }
        } else {
            reqUrlDef = null
            reqMethodDef = null
            reqBodyDef = null
        }

        val reqSnapshot = RequestTrace.CurrentRequest
        // 仅在无法从异常中取得 URL 时，整体回退到当前请求记录
        val reqUrl = reqUrlDef ?: reqSnapshot.url()
        // Only the URL decides the source. If the exception gave a URL, method and body come from
        // the exception even when they are null; only a null URL makes all three come from the
        // request record.
        val reqMethod = if (reqUrlDef == null) reqSnapshot.method() else reqMethodDef
        val reqBody = if (reqUrlDef == null) reqSnapshot.body() else reqBodyDef
        // Both branches fall through to the phase 1 report, so a 401 still returns a BaseModel.
        // The non-empty check stops a header of just "Bearer ", which strips to an empty string,
        // from matching an empty stored token.
        if (e is HttpException && e.code() == 401) {
            // token 校验逻辑：若请求的token和当前token一致，则判定失效；否则为旧请求返回，忽略
            if (e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ") ==
                SessionCache.userToken && SessionCache.userToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                // This report carries only the last four characters of each token and, unlike the
                // apiError reports, passes no upload flag.
                ErrorReporter.report(
                    "Exception",
                    mapOf(
                        "msg" to "收到旧请求或空请求的401，已忽略",
                        "requestToken" to e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")?.takeLast(4),
                        "currentToken" to SessionCache.userToken.takeLast(4),
                        "requestUrl" to (reqUrl ?: ""),
                        "requestMethod" to (reqMethod ?: ""),
                        "requestBody" to (reqBody ?: ""),
                        "stackTrack" to ErrorReporter.stackTrace()
                    )
                )
            }
        }
        val errorInfo: Pair<String?, String?> = if (e is HttpException) {
            // When the x-tid response header is present, the phase 1 report uses it in place of
            // the request record's xid.
            val s = e.response()?.headers()?.get("x-tid")
            val msg = try {
                e.response()?.errorBody()?.source()?.use { src ->
                    val buffer = Buffer()
                    // Asks for a single chunk of the error body, capped at 8192 bytes: a declared
                    // length of 300 asks for 300, and an unknown length of -1 asks for 8192. Any
                    // read failure leaves the message null.
                    val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                    src.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                    buffer.readUtf8()
                }
            } catch (ex: Exception) {
                null
            }
            Pair(s, msg)
        } else {
            Pair(null, null)
        }
        val xidVal = errorInfo.first
        val httpMsgVal = errorInfo.second

        // ApiException.from supplies both the type name for the report and the BaseModel returned
        // to the caller, so the caller sees parsedResp.code; the HTTP status appears only in the
        // report's "e.code".
        val parsed = ApiException.from(e)
        val parsedResp = parsed.toResponse()
        // Only the simple class name of the cause is logged, or the text null when there is no
        // cause.
        val causeType = e.cause?.let { it::class.java.simpleName } ?: "null"
        ErrorReporter.report(
            "apiError",
            mapOf<String, Any?>(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to parsedResp.code,
                "msg" to parsedResp.msg,
                "httpMsg" to httpMsgVal,
                "type" to parsed.type.name,
                "cause" to causeType,
                "xid" to (xidVal ?: reqSnapshot.xid()),
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
                ),
            upload = true
            )
        // Cleared after every caught failure, once its values have gone into the report above.
        reqSnapshot.clear()
        parsedResp
    }
}
