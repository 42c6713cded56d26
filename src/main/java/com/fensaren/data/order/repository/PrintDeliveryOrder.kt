/*
 * Sends a print-delivery-order request through cloudPrinterApi and hands back its BaseModel,
 * logging any problem to ErrorReporter. A response with a nonzero code is logged as phase 2 from
 * the values in RequestTrace.CurrentRequest. A thrown error is logged as phase 1: the request is
 * rebuilt from the HttpException when possible, a 401 is checked against SessionCache.userToken,
 * and ApiException converts the error into the returned model. Every report is followed by
 * clearing the shared request record, so reads of it must come first.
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
 * Rethrows only cancellation: every other Throwable is logged and returned as the BaseModel built by ApiException.
 */
suspend fun CloudPrinterRepository.printDeliveryOrder(params: Map<String, Any>): BaseModel<Any> {
    return try {
        cloudPrinterApi.printDeliveryOrder(params).also {
            // Snapshot values are taken on every success, yet they are reported and cleared only
            // for a nonzero code; code 0 returns the model with the record left as is.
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
            // Pulls the originating request out of the raw OkHttp response; a null anywhere along
            // that chain leaves the corresponding value null.
            val rawReq = e.response()?.raw()?.request
            reqUrlDef = rawReq?.url?.toString()
            reqMethodDef = rawReq?.method
            reqBodyDef = rawReq?.body?.let { body ->
                try {
                    // Writes the request body into a buffer and reads it back as UTF-8. Text over
                    // 8192 characters, e.g. 9000, is cut to 8192 and tagged as truncated, and any
                    // exception while writing gives null rather than breaking error handling.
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
        // The fallback hinges on the URL only: with a URL from the exception, a null method or
        // body stays null, while a missing URL pulls URL, method and body together from the
        // request record.
        val reqMethod = if (reqUrlDef == null) reqSnapshot.method() else reqMethodDef
        val reqBody = if (reqUrlDef == null) reqSnapshot.body() else reqBodyDef
        // Neither branch returns early, so the phase 1 report and the converted model follow any
        // 401. Requiring a non-empty stored token keeps a bare "Bearer " header, which strips to
        // an empty string, from counting as a match.
        if (e is HttpException && e.code() == 401) {
            // token 校验逻辑：若请求的token和当前token一致，则判定失效；否则为旧请求返回，忽略
            if (e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ") ==
                SessionCache.userToken && SessionCache.userToken.isNotEmpty()) {
                SessionManager.onUnauthorized()
            } else {
                // Only the last four characters of the request and stored tokens are logged, and
                // this call sets no upload flag.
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
            // The x-tid header from the error response takes precedence over the request record's
            // xid when logging phase 1.
            val s = e.response()?.headers()?.get("x-tid")
            val msg = try {
                e.response()?.errorBody()?.source()?.use { src ->
                    val buffer = Buffer()
                    // Reads the error body in one call, limited to 8192 bytes or to its declared
                    // length if smaller, such as 512 for a 512-byte body; a length of -1 (unknown)
                    // requests 8192. A failed read yields a null message.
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

        // The same parsed exception provides the logged type name and the BaseModel given back,
        // whose code comes from ApiException rather than the HTTP status logged as "e.code".
        val parsed = ApiException.from(e)
        val parsedResp = parsed.toResponse()
        // Logs just the cause's simple class name, falling back to the text null.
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
        // Clearing happens for every caught failure, after the snapshot's values were copied into
        // the report.
        reqSnapshot.clear()
        parsedResp
    }
}
