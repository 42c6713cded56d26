/*
 * Fetches the print detail for one shift through ChangeScheduleNetSource and turns any
 * non-cancellation failure into an error BaseModel instead of an exception. Request details come
 * from RequestTrace.CurrentRequest after a successful call. After an HTTP failure they come from
 * the exception's raw request, falling back to the trace. A 401 sent with the current session
 * token triggers SessionManager.onUnauthorized. Every failure, and every response with a non-zero
 * code, is reported to ErrorReporter with upload, and the trace is cleared afterwards.
 */
package com.fensaren.data.change_schedule.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.change_schedule.model.PrintShiftDetailModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 班次打印明细，带错误处理
 */
suspend fun ChangeScheduleNetSource.getShiftPrintDetailWithErrorHandling(
    shiftId: String,
): BaseModel<PrintShiftDetailModel> {
    // 请求成功后已取到的请求信息，出现异常时继续沿用
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // The catch block never yields a value, so response is always the model the API returned.
    val response = try {
        val result = changeScheduleApi.getShiftPrintDetail(shiftId)
        val req = RequestTrace.CurrentRequest
        requestUrl = req.url()
        requestMethod = req.method()
        requestBody = req.body()
        result
    } catch (e: Throwable) {
        // Rethrowing cancellation keeps the enclosing coroutine scope able to stop this call.
        if (e is CancellationException) throw e
        e.printStackTrace()
        var xTid: String? = null
        var httpMsg: String? = null
        if (e is HttpException) {
            val request = e.response()?.raw()?.request
            requestUrl = request?.url?.toString()
            requestMethod = request?.method
            // The request body is read as UTF-8 and capped at 8192 characters, so a 9000-character
            // body is logged as 8192 characters plus "...(truncated)". A failure to read it yields
            // null instead of breaking the error path.
            requestBody = try {
                request?.body?.let { body ->
                    val buffer = Buffer()
                    body.writeTo(buffer)
                    val text = buffer.readString(Charsets.UTF_8)
                    val codeLimitedNum = 8192
                    if (text.length > codeLimitedNum) {
                        text.substring(0, codeLimitedNum) + "...(truncated)"
                    } else {
                        text
                    }
                }
            } catch (e: Exception) {
                null
            }
        }
        val req = RequestTrace.CurrentRequest
        // The trace supplies URL, method and body together whenever no request URL was found on
        // the exception.
        if (requestUrl == null) {
            requestUrl = req.url()
            requestMethod = req.method()
            requestBody = req.body()
        }
        if (e is HttpException) {
            // Only a token that equals the non-empty SessionCache.userToken counts; a null
            // Authorization header or a different token is reported with both tokens shown as
            // their first four characters plus "***".
            if (e.code() == 401) {
                val responseToken = e.response()?.raw()?.request?.header("Authorization")
                    ?.removePrefix("Bearer ")
                val userToken = SessionCache.userToken
                if (responseToken == userToken && !userToken.isNullOrEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    val logger = ErrorReporter
                    logger.report(
                        "Exception", mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            "requestToken" to responseToken?.let { "${it.take(4)}***" },
                            "currentToken" to userToken?.let { "${it.take(4)}***" },
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to logger.stackTrace()
                        )
                    )
                }
            }

            xTid = e.response()?.headers()?.get("x-tid")
            // 读取后端返回的错误响应体
            try {
                val body = e.response()?.errorBody()
                val source = body?.source()
                if (body != null && source != null) {
                    source.use {
                        val buffer = Buffer()
                        val contentLength = body.contentLength()
                        // A content length of 500 reads up to 500 bytes, while 50000 or an unknown
                        // length (-1) reads up to 8192. Exceptions are ignored, and httpMsg then
                        // stays null.
                        val bytesToRead = if (contentLength >= 0) minOf(8192L, contentLength) else 8192L
                        it.read(buffer, bytesToRead)
                        httpMsg = buffer.readUtf8()
                    }
                }
            } catch (_: Exception) {}
        }
        // The throwable is not rethrown here: ApiException.from classifies it, and toResponse
        // builds the BaseModel that this function returns.
        val business = ApiException.from(e)
        val errorResponse = business.toResponse()
        val logger = ErrorReporter
        logger.report(
            "apiError", mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to if (e is HttpException) e.code() else "",
                "code" to errorResponse.code,
                "msg" to errorResponse.msg,
                "httpMsg" to httpMsg,
                "type" to business.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xTid ?: req.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to logger.stackTrace()
            ),
            upload = true
        )
        // The xid has already been read from the trace for the report, so clearing it afterwards
        // loses nothing.
        req.clear()
        return errorResponse
    }
    // A non-zero code is reported in phase 2 but the response is returned unchanged, leaving its
    // handling to the caller.
    if (response.code != 0) {
        val req = RequestTrace.CurrentRequest
        val logger = ErrorReporter
        logger.report(
            "apiError", mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to req.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to logger.stackTrace()
            ),
            upload = true
        )
        req.clear()
    }
    return response
}
