/*
 * Fetches subscription price info and turns every outcome into a BaseModel. It never rethrows: a
 * thrown error is converted through ApiException and reported as phase 1, while a returned
 * non-zero code is reported as phase 2. The request URL, method and body are collected into local
 * vars that both phases log. The 401 branch resets the session only for requests that carried the
 * current cached token; other 401s are just logged with masked tokens.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.subscription.model.SubscriptionPriceModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * 订阅价格接口的错误处理(含上报与 xid/body 拦截)
 *
 */
internal suspend fun ShopRepository.getSubscriptionPriceInfoOrReport(): BaseModel<SubscriptionPriceModel> {
    val logger = ErrorReporter
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val result = try {
        // Trace values are captured inside `also`, so they belong to this call and are read before
        // any reset.
        shopApi.getSubscriptionPriceInfo().also {
            val requestTrace = RequestTrace.current
            requestUrl = requestTrace.url()
            requestMethod = requestTrace.method()
            requestBody = requestTrace.body()
        }
    } catch (e: Throwable) {
        e.printStackTrace()

        // 优先从 HttpException 的响应对象中读取，拿到真正发出的请求信息
        if (e is retrofit2.HttpException) {
            val req = e.response()?.raw()?.request
            requestUrl = req?.url?.toString()
            requestMethod = req?.method
            // Writing the request body into an okio Buffer yields its text. Output longer than
            // 8192 characters is cut to 8192 followed by "...(truncated)", and any exception
            // leaves the body null.
            requestBody = try {
                req?.body?.let { body ->
                    val buf = okio.Buffer()
                    body.writeTo(buf)
                    val s = buf.readString(Charsets.UTF_8)
                    if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                }
            } catch (_: Exception) {
                null
            }
        }
        // This fallback runs for non-HTTP throwables such as I/O errors, or when the response
        // carried no request; method and body are replaced together with the URL.
        if (requestUrl == null) {
            val rt = RequestTrace.current
            requestUrl = rt.url()
            requestMethod = rt.method()
            requestBody = rt.body()
        }

        // 如果是 HttpException，尝试提取 xid 和响应 body
        var xid: String? = null
        var httpMsg: String? = null
        var requestToken: String? = null
        if (e is retrofit2.HttpException) {
            // 鉴权失败
            if (e.code() == 401) {
                // The Authorization header is compared without its "Bearer " prefix. A missing
                // header gives null, which never matches a cached token.
                requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // The non-empty check stops an empty cached token from matching an empty request
                // token and wiping the session.
                if (requestToken == currentToken && currentToken.isNotEmpty()) {
                    SessionManager.onUnauthorized()
                } else {
                    // 这是收到旧请求或者空请求的401, 我们此处需要忽略这个怪异的报错,不能重置登录态
                    logger.report(
                        "Exception",
                        mapOf(
                            "msg" to "收到旧请求或空请求的401，已忽略",
                            // 只记录令牌末尾几位
                            "requestToken" to requestToken?.let { "***" + it.takeLast(4) },
                            "currentToken" to "***" + currentToken.takeLast(4),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrack" to logger.stackTrace(),
                        ),
                    )
                }
            }
            // The "x-tid" header takes precedence over the trace's xid in the phase-1 log below.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.use { body ->
                    val buf = okio.Buffer()
                    val maxBytes = 8192L
                    val contentLength = body.contentLength()
                    // Reads at most min(8192, contentLength) bytes, or 8192 when the length is
                    // unknown (-1). For example, a 20000-byte body is logged only up to its first
                    // 8192 bytes. A read or decode failure gives a null httpMsg.
                    val toRead = if (contentLength >= 0) minOf(maxBytes, contentLength) else maxBytes
                    body.source().read(buf, toRead)
                    buf.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        }

        val apiException = ApiException.from(e)
        // The converted response is both logged and returned, so callers see an error code instead
        // of an exception.
        val response = apiException.toResponse()
        logger.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to ((e as? retrofit2.HttpException)?.code() ?: ""),
                "code" to response.code,
                "msg" to response.msg,
                "httpMsg" to httpMsg,
                "type" to apiException.type.name,
                "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                "xid" to (xid ?: RequestTrace.current.xid()),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to logger.stackTrace(),
            ),
            upload = true
        )
        // The reset happens after logging because the log line itself reads xid from RequestTrace.
        RequestTrace.current.clear()
        return response
    }
    val requestTrace = RequestTrace.current
    // Only a non-zero code is logged and triggers a trace reset; the model, including its data, is
    // returned as received.
    if (result.code != 0) {
        logger.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to result.code,
                "msg" to result.msg,
                "reason" to result.reason,
                "data" to result.data,
                "xid" to requestTrace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to logger.stackTrace(),
            ),
            upload = true
        )
        requestTrace.clear()
    }
    return result
}
