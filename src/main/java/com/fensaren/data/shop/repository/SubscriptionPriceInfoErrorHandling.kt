/*
 * Requests subscription price information through ShopApi, with no parameters, and converts any
 * thrown failure into a BaseModel instead of propagating it. Request details come from
 * RequestTrace after a normal return, or from the HTTP exception's raw request or the trace after
 * a throw. A thrown failure passes the 401 token comparison, is reported as phase 1 and is mapped
 * by ApiException. A returned non-zero business code is reported as phase 2. Both error paths
 * clear the trace before returning.
 */
package com.fensaren.data.shop.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.shop.request.ShopApi
import com.fensaren.data.subscription.model.SubscriptionPriceModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace

/**
 * 请求订阅价格信息：上报接口错误（DefaultLogger），并处理 401。
 */
suspend fun getSubscriptionPriceInfoWithErrorHandling(shopApi: ShopApi): BaseModel<SubscriptionPriceModel> {
    val logger = ErrorReporter
    val requestTrace = RequestTrace.CurrentRequest
    // These are only set once getSubscriptionPriceInfo has returned, so the catch block always
    // starts with null request details.
    var requestUrl: String? = null
    var requestMethod: String? = null
    var requestBody: String? = null
    val response = try {
        val result = shopApi.getSubscriptionPriceInfo()
        requestUrl = requestTrace.url()
        requestMethod = requestTrace.method()
        requestBody = requestTrace.body()
        result
    } catch (e: Throwable) {
        e.printStackTrace()
        var realReqUrl = requestUrl
        var realReqMethod = requestMethod
        var realReqBody: String? = requestBody
        if (e is HttpException) {
            // When the failure is an HTTP error, its raw OkHttp request overwrites URL, method and
            // body together. Each can remain null if no response or request exists.
            val req = e.response()?.raw()?.request
            realReqUrl = req?.url?.toString()
            realReqMethod = req?.method
            // The body is written to a separate Buffer. Text over 8192 characters, such as 9,000,
            // is cut to 8192 and suffixed with "...(truncated)". A write exception yields null.
            realReqBody = try {
                req?.body?.let {
                    val buf = Buffer()
                    it.writeTo(buf)
                    val s = buf.readString(Charsets.UTF_8)
                    if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s
                }
            } catch (ex: Exception) {
                null
            }
        }
        // A missing URL alone triggers the fallback, which then takes all three values from
        // RequestTrace.
        if (realReqUrl == null) {
            realReqUrl = requestTrace.url()
            realReqMethod = requestTrace.method()
            realReqBody = requestTrace.body()
        }
        val reqUrl: String = realReqUrl ?: ""
        val reqMethod: String = realReqMethod ?: ""
        val reqBody: String = realReqBody ?: ""

        // 检查是否为 401 错误且 Authorization 为空，如果是则忽略
        if (e is HttpException && e.code() == 401) {
            // The stripped header is compared with SessionCache.userToken. Only a match with a
            // non-empty stored token clears the session via SessionManager.onUnauthorized().
            // Otherwise, for example "abcd1234" against "wxyz5678", both tokens are reported
            // masked as "abcd***" and "wxyz***".
            val authHeader = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
            val currentToken = SessionCache.userToken
            //如果请求的token和sessionCache里的token不一致，则忽略
            if (authHeader == currentToken && currentToken.isNotEmpty()) {
                //真正的认证异常，清空connect状态
                SessionManager.onUnauthorized()
            } else {
                // token 只上报前几位
                logger.report("Exception", mapOf(
                    "msg" to "收到旧请求或空请求的401，已忽略",
                    "requestToken" to authHeader?.let { it.take(4) + "***" },
                    "currentToken" to currentToken.take(4).toString() + "***",
                    "requestUrl" to reqUrl,
                    "requestMethod" to reqMethod,
                    "requestBody" to reqBody,
                    "stackTrack" to logger.stackTrace()
                ))
            }
        }

        // The x-tid response header, when present, takes precedence over RequestTrace.xid() in the
        // report.
        val xTid = if (e is HttpException) e.response()?.headers()?.get("x-tid") else null
        // 读取错误响应体，最多 8192 字节
        val httpMsg = try {
            // At most 8192 bytes are requested in a single read. A content length of 120 limits it
            // to 120, while -1 (unknown) uses the full 8192. Errors leave httpMsg null.
            if (e is HttpException) e.response()?.errorBody()?.source()?.use {
                val buf = Buffer()
                val read = e.response()?.errorBody()?.contentLength() ?: 0L
                val limit = 8192L
                it.read(buf, if (read >= 0) minOf(limit, read) else limit)
                buf.readUtf8()
            } else null
        } catch (ex: Exception) { null }
        // ApiException turns the throwable into the code and message of the model returned in
        // place of the exception.
        val apiEx = ApiException.from(e)
        val model: BaseModel<SubscriptionPriceModel> = apiEx.toResponse()
        val code = model.code
        val msg = model.msg
        val type = apiEx.type.name
        val causeName = e.cause?.javaClass?.simpleName ?: "null"
        logger.report(
            "apiError",
            mapOf(
                "phase" to 1,
                "exception" to e.javaClass.simpleName,
                "e.code" to (if (e is HttpException) e.code() else ""),
                "code" to code,
                "msg" to msg,
                "httpMsg" to httpMsg,
                "type" to type,
                "cause" to causeName,
                "xid" to (xTid ?: requestTrace.xid()),
                "requestUrl" to reqUrl,
                "requestMethod" to reqMethod,
                "requestBody" to reqBody,
                "stackTrace" to logger.stackTrace()
            ),
            upload = true
        )
        requestTrace.clear()
        return model
    }

    // 如果业务码不为0，上报错误并清除缓存
    if (response.code != 0) {
        // Phase 2 covers calls that returned normally but carried a code other than 0. A code of 0
        // returns the response without reporting or clearing the trace.
        logger.report(
            "apiError",
            mapOf(
                "phase" to 2,
                "code" to response.code,
                "msg" to response.msg,
                "reason" to response.reason,
                "data" to response.data,
                "xid" to requestTrace.xid(),
                "requestUrl" to (requestUrl ?: ""),
                "requestMethod" to (requestMethod ?: ""),
                "requestBody" to (requestBody ?: ""),
                "stackTrace" to logger.stackTrace()
            ),
            upload = true
        )
        requestTrace.clear()
    }
    return response
}
