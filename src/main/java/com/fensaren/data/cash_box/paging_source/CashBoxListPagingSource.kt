/*
 * Loads pages of cash operation records from CashBoxApi for the Paging library, writing the page
 * number and size into a shared query map before each call. Each load runs the request on the IO
 * dispatcher and records the request's URL, method and body, taken from RequestTrace or from the
 * failed HTTP request. Any thrown error is turned into a response model through ApiException, so
 * success and failure share one check on the response code. On code 0 the whole model goes to
 * onDataLoaded, and a running item count is compared with the reported total to choose the next
 * page key.
 */
package com.fensaren.data.cash_box.paging_source

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.cash_box.model.CashOperationModel
import com.fensaren.data.cash_box.model.CashRecordList
import com.fensaren.data.cash_box.request.CashBoxApi
import com.fensaren.project_common.cache.TokenCache
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.NetSource
import com.fensaren.project_common.net.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.text.Charsets

/**
 * queryParams is changed in place on every load. pageSize is the configured page size and is used
 * to work out how many pages one load covered.
 */
class CashBoxListPagingSource(
    private val api: CashBoxApi,
    private val queryParams: MutableMap<String, Any>,
    private val pageSize: Int,
    private val onDataLoaded: (CashOperationModel) -> Unit
) : PagingSource<Int, CashRecordList>(), NetSource {
    /**
     * Counts the items from every page this instance has loaded. It only ever grows, so counting
     * restarts from zero only in a new instance.
     */
    private var loadedCount = 0
    /**
     * Returning null makes a refresh start with a null key, which load treats as page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, CashRecordList>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CashRecordList> {
        // Pages are numbered from 1, and the first load arrives with a null key.
        val current = params.key ?: 1
        queryParams["page_num"] = current
        // loadSize is used rather than pageSize because the initial load can ask for more items
        // than one page.
        queryParams["page_size"] = params.loadSize
        val response =
            withContext(Dispatchers.IO) {
                // These start empty and are filled either after a successful call or in the
                // failure branch, so both error logs can include the request.
                var fallbackUrl: String? = null
                var fallbackMethod: String? = null
                var fallbackBody: String? = null
                val result = try {
                    val model = api.getCashOperationList(queryParams)
                    fallbackUrl = RequestTrace.url()
                    fallbackMethod = RequestTrace.method()
                    fallbackBody = RequestTrace.body()
                    model
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    e.printStackTrace()

                    // ★ 网络错误时补抓最后一次请求信息
                    val isHttp = e is HttpException
                    if (isHttp) {
                        // For an HTTP error, the request is read from the raw OkHttp response
                        // attached to the exception.
                        val req = (e as HttpException).response()?.raw()?.request
                        fallbackUrl = req?.url?.toString()
                        fallbackMethod = req?.method
                        // The body is written into an okio Buffer, decoded as UTF-8 and cut at
                        // 8192 characters. Any exception during this gives null instead of failing
                        // the load.
                        fallbackBody = if (req != null) {
                            try {
                                val reqBody = req.body
                                if (reqBody != null) {
                                    val buffer = Buffer()
                                    reqBody.writeTo(buffer)
                                    val text = buffer.readString(Charsets.UTF_8)
                                    if (text.length > 8192) text.substring(0, 8192) + "...(truncated)" else text
                                } else null
                            } catch (_: Exception) { null }
                        } else null
                    }
                    // This applies when no request could be recovered, either because the error
                    // was not HTTP or because there was no response. URL, method and body then all
                    // come from RequestTrace.
                    if (fallbackUrl == null) {
                        fallbackUrl = RequestTrace.url()
                        fallbackMethod = RequestTrace.method()
                        fallbackBody = RequestTrace.body()
                    }
                    val (xid, httpMsg) = if (isHttp) {
                        val http = e as HttpException
                        val httpCode = http.code()
                        if (httpCode == 401) {
                            // removePrefix leaves the header unchanged if it has no "Bearer "
                            // prefix.
                            val requestToken = http.response()?.raw()?.request?.header("Authorization")
                                ?.removePrefix("Bearer ")
                            val currentToken = TokenCache.currentToken()
                            // ✅ 只处理“最新 token 自己触发”的 401
                            if (requestToken == currentToken && currentToken.isNotEmpty()) {
                                SessionManager.onUnauthorized()
                            } else {
                                // Otherwise the session is kept, and only the masked tokens and
                                // the request are logged.
                                ErrorReporter.report(
                                    "Exception",
                                    mapOf(
                                        "msg" to "收到旧请求或空请求的401，已忽略",
                                        "requestToken" to maskToken(requestToken),
                                        "currentToken" to maskToken(currentToken),
                                        "requestUrl" to (fallbackUrl ?: ""),
                                        "requestMethod" to (fallbackMethod ?: ""),
                                        "requestBody" to (fallbackBody ?: ""),
                                        "stackTrack" to ErrorReporter.stackTrace()
                                    )
                                )
                            }
                        }
                        // The x-tid response header becomes the logged xid. When it is absent,
                        // RequestTrace.xid() is used.
                        val tid = http.response()?.headers()?.get("x-tid")
                        val errorMsg = try {
                            http.response()?.errorBody()?.source()?.use { source ->
                                val buffer = Buffer()
                                val contentLength = http.response()?.errorBody()?.contentLength() ?: 0L
                                // At most 8192 bytes are requested. An unknown length (-1) also
                                // asks for 8192. For example, a length of 300 asks for 300.
                                source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                                buffer.readUtf8()
                            }
                        } catch (_: Exception) { null }
                        Pair(tid, errorMsg)
                    } else Pair(null, null)
                    // The resulting model is treated below like a server response, so its code
                    // alone decides between Page and Error.
                    val apiException = ApiException.from(e)
                    val baseModel = apiException.toResponse()
                    ErrorReporter.report(
                        "apiError", mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to (if (isHttp) (e as HttpException).code() else ""),
                        "code" to baseModel.code,
                        "msg" to baseModel.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: RequestTrace.xid()),
                        "requestUrl" to (fallbackUrl ?: ""),
                        "requestMethod" to (fallbackMethod ?: ""),
                        "requestBody" to (fallbackBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                        upload = true
                    )
                    RequestTrace.clear()
                    // Returning from the catch block skips the code check below, so a thrown error
                    // is logged only once.
                    return@withContext baseModel
                }
                // 接口返回了错误码
                if (result.code != 0) {
                    // Server-reported error codes are logged as phase 2. Here the xid comes only
                    // from RequestTrace.
                    ErrorReporter.report(
                        "apiError", mapOf(
                        "phase" to 2,
                        "code" to result.code,
                        "msg" to result.msg,
                        "reason" to result.reason,
                        "data" to result.data,
                        "xid" to RequestTrace.xid(),
                        "requestUrl" to (fallbackUrl ?: ""),
                        "requestMethod" to (fallbackMethod ?: ""),
                        "requestBody" to (fallbackBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                        upload = true
                    )
                    RequestTrace.clear()
                }
                result
            }
        // Only code 0 produces a page. Every other code becomes an Error carrying a bare
        // Exception, and its details exist only in the logs.
        when (response.code) {
            0 -> {
                // 请求成功并且返回的数据不是null
                if (response.data != null) onDataLoaded(response.data!!)
                // The count is updated before the next key is chosen.
                loadedCount += response.data?.items?.size ?: 0
                val list = response.data?.items.orEmpty()
                val total = response.data?.total ?: 0
                val nextKey = // 当前加载的总记录数小于接口返回的总记录数时代表还有下一页，反之就是加载完了
                    if (loadedCount < total) {
                        // With integer division, loadSize 60, pageSize 20 and current 1 give
                        // 60/20+1 = 4. Page 1 at size 60 covered items 1–60, so page 4 at size 20
                        // starts at item 61. Ordinary loads give current+1.
                        params.loadSize / pageSize + current
                    } else null
                // 第一页直接返回空，其他页返回当前页的-1
                val prevKey =
                    if (current == 1) null
                    else current - 1
                return LoadResult.Page(
                    list,
                    prevKey,
                    nextKey
                )
            }

            else -> {
                // 请求失败
                return LoadResult.Error(Exception())
            }
        }
    }

    // 日志中只保留 token 的末尾几位
    private fun maskToken(token: String?): String? =
        token?.let {
            // Null and empty tokens are returned unchanged. A 10-character token keeps only its
            // last 4 characters after "***", and a token of 8 characters or fewer becomes just
            // "***".
            if (it.isEmpty()) it
            else if (it.length > 8) "***" + it.takeLast(4)
            else "***"
        }

}
