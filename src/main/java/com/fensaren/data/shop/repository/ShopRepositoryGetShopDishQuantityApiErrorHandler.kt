/*
 * Fetches a shop's dish quantity through shopApi and always hands the caller a BaseModel rather
 * than an exception, except for coroutine cancellation, which is rethrown. A thrown error is
 * logged, converted through ApiException.from and toResponse, and uploaded as a phase 1 apiError.
 * A body with a non-zero code is uploaded as phase 2 and then returned. Request details for
 * reports come first from the failed HttpException's raw request and otherwise from RequestTrace,
 * which is cleared after each apiError upload. A 401 calls SessionManager.onUnauthorized only when
 * the token it was sent with equals the current non-empty session token.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.shop.model.ShopDishQuantityModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * 请求店铺菜品数量，出错时上报并转换为 [BaseModel]。
 */
internal suspend fun ShopRepository.getShopDishQuantityApiErrorHandler(
    shopId: String
): BaseModel<ShopDishQuantityModel> {
    // Filled only so the reports can show which request failed; the values never reach the caller.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val requestInfo = RequestTrace
    val response: BaseModel<ShopDishQuantityModel>
    try {
        response = shopApi.getShopDishQuantity(
            shopId
        )
        // On success the details come from RequestTrace and are used only if the body's code is
        // non-zero.
        requestUrl = requestInfo.url()
        requestMethod = requestInfo.method()
        requestBody = requestInfo.body()
    } catch (e: Throwable) {
        // Letting CancellationException escape keeps structured cancellation working; swallowing
        // it would make a cancelled coroutine return an error model.
        if (e is CancellationException) throw e
        e.printStackTrace() // 打印异常，用于调试

        // Try to get request info from HttpException first
        if (e is HttpException) {
            // Taken from the request OkHttp actually sent, so the values belong to this failure
            // even if RequestTrace has moved on.
            val httpRequest = e.response()?.raw()?.request
            requestUrl = httpRequest?.url?.toString()
            requestMethod = httpRequest?.method
            // Any Exception while copying the body gives null instead of replacing the error being
            // handled.
            requestBody = try {
                httpRequest?.body?.let { body ->
                    val buffer = okio.Buffer()
                    body.writeTo(buffer)
                    val bodyString = buffer.readString(Charsets.UTF_8)
                    // Over 8192 chars the text is cut; for example, 9000 chars keeps 8192 plus
                    // "...(truncated)".
                    if (bodyString.length > 8192) {
                        bodyString.substring(0, 8192) + "...(truncated)"
                    } else {
                        bodyString
                    }
                }
            } catch (e: Exception) {
                null
            }
        }

        // Fallback to RequestTrace if not available from HttpException
        if (requestUrl == null) {
            // Used for non-HTTP errors and when the HttpException carried no request URL.
            requestUrl = requestInfo.url()
            requestMethod = requestInfo.method()
            requestBody = requestInfo.body()
        }

        // 处理 401 错误
        if (e is HttpException && e.code() == 401) {
            // A mismatched token means the 401 belongs to a request made with an older token; that
            // case, and a 401 while the current token is empty, is only reported with masked
            // tokens, leaving the session alone.
            val requestToken =
                e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken

            // 如果是旧请求（token 不匹配）或者是未登录的空请求，忽略
            if (requestToken != currentToken || currentToken.isEmpty()) {
                // 旧请求token，忽略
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
            } else {
                // 当前请求返回401，进入失效模式
                SessionManager.onUnauthorized()
            }
        }

        val (xid, httpMsg) = if (e is HttpException) {
            // A missing x-tid header falls back to requestInfo.xid() in the report.
            val tid = e.response()?.headers()?.get("x-tid")
            val message = try {
                e.response()?.errorBody()?.let { body ->
                    body.source().use { source ->
                        val buffer = okio.Buffer()
                        val maxBytes = 8192L // 读取最多 8KB 的数据
                        val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                        // An unknown length (-1) reads up to 8192 bytes, while a known length is
                        // capped at 8192; for example, a 500-byte body reads 500.
                        val bytesToRead = if (contentLength >= 0) {
                            minOf(maxBytes, contentLength)
                        } else {
                            maxBytes
                        }
                        // Only the bytes this single read delivers are decoded as UTF-8; a failure
                        // anywhere leaves httpMsg null.
                        source.read(buffer, bytesToRead)
                        buffer.readUtf8()
                    }
                }
            } catch (e: Exception) {
                null
            }
            Pair(tid, message)
        } else {
            Pair(null, null)
        }

        // Every Throwable other than cancellation ends here as a BaseModel, so callers get a
        // response instead of the exception.
        val ex = ApiException.from(e)
        val res = ex.toResponse()

        // 使用封装好的上报函数
        val errorMap = mapOf(
            "phase" to 1,
            "exception" to e::class.java.simpleName,
            "e.code" to if (e is HttpException) e.code() else "",
            "code" to res.code,
            "msg" to res.msg,
            "httpMsg" to httpMsg,
            "type" to ex.type.name,
            "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
            "xid" to (xid ?: requestInfo.xid()),
            "requestUrl" to (requestUrl ?: ""),
            "requestMethod" to (requestMethod ?: ""),
            "requestBody" to (requestBody ?: ""),
            "stackTrace" to ErrorReporter.stackTrace()
        )
        // Uploaded as phase 1, which separates thrown errors from the phase 2 business errors
        // below.
        ErrorReporter.report(
            "apiError",
            errorMap,
            upload = true
        )
        // Clearing the trace prevents the next request's report from picking up these details.
        requestInfo.clear()
        return res
    }

    //检查到这里报错了, 上报
    if (response.code != 0) {
        // A non-zero code is reported with reason and data, but the response itself is still
        // returned.
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to requestInfo.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        requestInfo.clear()
    }

    // Code 0 responses leave RequestTrace uncleared and come back untouched.
    return response
}

// 只保留令牌末尾几位，避免完整令牌进入上报日志
private fun maskToken(token: CharSequence?): String? =
    token?.let { if (it.length <= 4) "*".repeat(it.length) else "***" + it.takeLast(4) }
