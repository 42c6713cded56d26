/*
 * Calls the shop version endpoint and never lets an error escape: every failure comes back as a
 * BaseModel built from ApiException. Transport failures are reported as phase 1 and non-zero
 * business codes as phase 2. Request URL, method and body sit in shared local vars. After a
 * successful call they come from RequestTrace. After a failure they come from the raw request in a
 * retrofit2.HttpException, with RequestTrace as the fallback. A 401 invalidates the session only
 * when it was sent with the token currently cached.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.shop.model.ShopVersionModel
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.SessionManager
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * Shop 版本号接口的错误处理
 *
 * @param params 接口入参(与 [ShopRepository.getShopVersion] 一致)
 */
internal suspend fun ShopRepository.getShopVersionOrReport(params: Map<String, String>): BaseModel<ShopVersionModel> {
    val logger = ErrorReporter
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    // On success, request details are read from RequestTrace right after the call returns, before
    // either error branch can call reset on it.
    val result = try {
        shopApi.getShopVersion(params).also {
            val requestTrace = RequestTrace.current
            requestUrl = requestTrace.url()
            requestMethod = requestTrace.method()
            requestBody = requestTrace.body()
        }
    } catch (e: Throwable) {
        e.printStackTrace()

        if (e is retrofit2.HttpException) {
            // The request is taken from the raw response, so it reflects what OkHttp actually sent
            // rather than what the trace holds.
            val req = e.response()?.raw()?.request
            requestUrl = req?.url?.toString()
            requestMethod = req?.method
            requestBody = try {
                req?.body?.let { body ->
                    val buf = okio.Buffer()
                    body.writeTo(buf)
                    val s = buf.readString(Charsets.UTF_8)
                    // The body text is capped at 8192 characters, so a 10000-character body is
                    // logged as its first 8192 plus "...(truncated)". Any failure while writing or
                    // decoding yields null instead of aborting the error handling.
                    if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                }
            } catch (_: Exception) {
                null
            }
        }
        // Only when no URL came from the exception, as with non-HTTP errors, are all three fields
        // refilled from RequestTrace; this also overwrites any method or body already set.
        if (requestUrl == null) {
            val rt = RequestTrace.current
            requestUrl = rt.url()
            requestMethod = rt.method()
            requestBody = rt.body()
        }

        var xid: String? = null
        var httpMsg: String? = null
        var requestToken: String? = null
        if (e is retrofit2.HttpException) {
            if (e.code() == 401) {
                requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                val currentToken = TokenCache.currentToken()
                // The session is reset only if the rejected token equals the cached, non-empty
                // one. For example, a request sent with token A that fails after the cache moved
                // to B leaves the session intact and is only logged.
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
            // The xid is read from the "x-tid" response header; when it is absent, the phase-1 log
            // falls back to the xid in RequestTrace.
            xid = e.response()?.headers()?.get("x-tid")
            httpMsg = try {
                e.response()?.errorBody()?.use { body ->
                    val buf = okio.Buffer()
                    val maxBytes = 8192L
                    val contentLength = body.contentLength()
                    // At most 8192 bytes are requested: a contentLength of 300 reads 300, and an
                    // unknown length of -1 asks for 8192. `use` closes the error body afterwards.
                    val toRead = if (contentLength >= 0) minOf(maxBytes, contentLength) else maxBytes
                    body.source().read(buf, toRead)
                    buf.readUtf8()
                }
            } catch (_: Exception) {
                null
            }
        }

        // The caller receives this converted response in place of the exception.
        val apiException = ApiException.from(e)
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
        // RequestTrace is reset only on the reported error paths; a successful result with code 0
        // leaves it untouched.
        RequestTrace.current.clear()
        return response
    }
    val requestTrace = RequestTrace.current
    // Code 0 counts as success. Any other code is reported with the server's msg, reason and data,
    // yet the result is still returned to the caller unchanged.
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
