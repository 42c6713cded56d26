/*
 * Loads pages of parent orders for Jetpack Paging by calling orderApi.getParentOrderList on the IO
 * dispatcher, after writing the page number and size into the shared queryParams map. Both
 * branches of the call produce a response of the same type: a thrown exception is converted
 * through ApiException, so a single code check at the end picks Page or Error. Failures are
 * reported through ErrorReporter with request details taken from RequestTrace or from the failed
 * HTTP request, and the trace is cleared afterwards. A 401 ends the session only when the rejected
 * request carried the current non-empty token.
 */
package com.fensaren.data.order.data_source

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.order.model.OrderItemModel
import com.fensaren.data.order.request.OrderApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.NetSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException
import okio.Buffer
import retrofit2.HttpException
import app.log.ErrorReporter
import app.log.RequestTrace

class ParentOrderListPagingSource : PagingSource<Int, OrderItemModel>(), NetSource {
    /**
     * Both lateinit fields must be assigned before the first load, or reading them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var orderApi: OrderApi
    /**
     * Mutated in place on every load, so whoever supplied this map also sees the page_num and
     * page_size entries.
     */
    lateinit var queryParams: MutableMap<String, Any?>

    /**
     * Converts the requested loadSize into a page step for nextKey. For example, with a loadSize
     * of 24, page 1 gets nextKey 1 + 24/8 = 4, and page 4 of size 8 then starts at item 25.
     */
    private var itemsPerPage = 8

    companion object {}

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OrderItemModel> {
        // A null key marks the first load, and pages are numbered from 1.
        val page = params.key ?: 1
        queryParams["page_num"] = page
        queryParams["page_size"] = params.loadSize
        val response = withContext(Dispatchers.IO) {
            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            // runCatching catches every Throwable, so onFailure rethrows CancellationException to
            // let coroutine cancellation propagate instead of becoming an error page.
            kotlin.runCatching {
                orderApi.getParentOrderList(queryParams).also {
                    // The trace is read right after the call returns, so these values describe
                    // this request.
                    requestUrl = RequestTrace.CurrentRequest.url()
                    requestMethod = RequestTrace.CurrentRequest.method()
                    requestBody = RequestTrace.CurrentRequest.body()
                }
            }.fold(
                onSuccess = {
                    // 接口层面的错误
                    if (it.code != 0) {
                        // The call succeeded but the API returned a nonzero code, so it is
                        // reported as phase 2.
                        ErrorReporter.report(
                            "apiError",
                            mapOf(
                                "phase" to 2,
                                "code" to it.code,
                                "msg" to it.msg,
                                "reason" to it.reason,
                                "data" to it.data,
                                "xid" to RequestTrace.CurrentRequest.xid(),
                                "requestUrl" to (requestUrl ?: ""),
                                "requestMethod" to (requestMethod ?: ""),
                                "requestBody" to (requestBody ?: ""),
                                "stackTrace" to ErrorReporter.stackTrace(),
                            ),
                            upload = true
                        )
                        RequestTrace.CurrentRequest.clear()
                    }
                    it
                },
                onFailure = {
                    if (it is CancellationException) throw it
                    it.printStackTrace()
                    // 网络层面的错误
                    val httpEx = it as? HttpException
                    if (httpEx != null) {
                        // For HTTP errors, the request attached to the raw response is preferred
                        // over the trace. Its body is written into a Buffer and cut to 8192
                        // characters, and a serialization failure yields null.
                        val request = httpEx.response()?.raw()?.request
                        requestUrl = request?.url?.toString()
                        requestMethod = request?.method
                        requestBody = request?.body?.let { body ->
                            try { val buf = Buffer(); body.writeTo(buf); buf.readString(Charsets.UTF_8).let { s -> if (s.length > 8192) s.substring(0, 8192) + "...(truncated)" else s } } catch (ex: Exception) { null }
                        }
                    }
                    if (requestUrl == null) {
                        // This fallback applies when no HTTP request was available, for example
                        // for exceptions that are not HttpException.
                        requestUrl = RequestTrace.CurrentRequest.url()
                        requestMethod = RequestTrace.CurrentRequest.method()
                        requestBody = RequestTrace.CurrentRequest.body()
                    }
                    var tid: String? = null
                    var errorMsg: String? = null
                    if (httpEx != null) {
                        if (httpEx.code() == 401) {
                            // The "Bearer " prefix is stripped so the header can be compared with
                            // the stored token.
                            val requestToken = httpEx.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
                            val currentToken = SessionCache.userToken
                            // Only a 401 for the token still in use signals an expired session. A
                            // 401 for an older or missing token is just logged, with both tokens
                            // masked.
                            if (currentToken == requestToken && currentToken.isNotEmpty()) {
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
                        // The x-tid response header, when present, replaces the trace xid in the
                        // report.
                        tid = httpEx.response()?.headers()?.get("x-tid")
                        errorMsg = try {
                            // 读取 errorBody，上限 8KB，防止响应体过大 OOM
                            val errorBody = httpEx.response()?.errorBody()
                            errorBody?.source()?.use { source ->
                                val limit = minOf(8192L, errorBody.contentLength().takeIf { it >= 0 } ?: 8192L)
                                val buffer = Buffer()
                                // A single read takes at most limit bytes, so the message may hold
                                // fewer.
                                source.read(buffer, limit)
                                buffer.readUtf8()
                            }
                        } catch (ex: Exception) {
                            null
                        }
                    }
                    val exception = ApiException.from(it)
                    val response = exception.toResponse()
                    val cause = it.cause
                    val chainedExName = cause?.javaClass?.simpleName ?: "null"
                    ErrorReporter.report(
                        "apiError",
                        mapOf(
                            "phase" to 1,
                            "exception" to it.javaClass.simpleName,
                            "e.code" to (httpEx?.code() ?: ""),
                            "code" to response.code,
                            "msg" to response.msg,
                            "httpMsg" to errorMsg,
                            "type" to exception.type.name,
                            "cause" to chainedExName,
                            "xid" to (tid ?: RequestTrace.CurrentRequest.xid()),
                            "requestUrl" to (requestUrl ?: ""),
                            "requestMethod" to (requestMethod ?: ""),
                            "requestBody" to (requestBody ?: ""),
                            "stackTrace" to ErrorReporter.stackTrace(),
                        ),
                        upload = true
                    )
                    // 使用完成后，清理追踪信息
                    RequestTrace.CurrentRequest.clear()
                    response
                }
            )
        }
        // Code 0 means success, both for API responses and for responses built from exceptions.
        return if (response.code == 0) {
            val model = response.data
            // Null data or null items produce an empty page.
            val list = model?.items ?: listOf()

            // prevKey is null on page 1, and an empty page sets nextKey to null, which ends
            // forward loading.
            LoadResult.Page(
                data = list,
                prevKey = if (page == 1) null else page - 1,
                nextKey = if (model?.items.isNullOrEmpty()) null else page + (params.loadSize / itemsPerPage)
            )
        } else {
            // Handle errors
            LoadResult.Error(Exception())
        }
    }

    override fun getRefreshKey(state: PagingState<Int, OrderItemModel>): Int? {
        // A null refresh key makes a refresh start again from page 1, through the default at the
        // top of load.
        return null
    }

    // 日志中只保留令牌末尾几位，便于比对
    private fun maskToken(token: CharSequence?): String? = when {
        token == null -> null
        token.isEmpty() -> ""
        // Null stays null and empty stays empty. Tokens of up to 8 characters are fully hidden,
        // while longer ones keep their last six, so "abcdefghij" becomes "***efghij".
        token.length <= 8 -> "***"
        else -> "***" + token.takeLast(6)
    }
}
