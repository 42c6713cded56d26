/*
 * Loads pages of table list items from TableApi for the Paging library. Before each request it
 * writes the page number and load size into the shared query map, then calls the API on the IO
 * dispatcher. Any thrown error other than cancellation is turned into an error model through
 * ApiException and reported, along with request details taken from the HTTP exception or from
 * RequestTrace. A 401 that matches the current session token triggers
 * SessionManager.onUnauthorized. A zero response code becomes a Page that leaves out items for
 * tableId; any other code becomes LoadResult.Error.
 */
package com.fensaren.data.table.data_source

import com.fensaren.project_common.net.SessionManager
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.data.table.model.TableListModel
import com.fensaren.data.table.request.TableApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.net.NetSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * The fields are vars so init can replace them in place. load writes page_num and page_size into
 * queryParams, so the caller's map also sees those keys.
 */
class TableListPagingSource(
    private var api: TableApi,
    private var queryParams: MutableMap<String, Any?>,
    private var tableId: String,
    private var pageSize: Int,
) : PagingSource<Int, TableListItemModel>(), NetSource {

    /**
     * Hands the source another query before a later load. pageSize must be above zero or the
     * next-key division throws.
     */
    fun init(
        api: TableApi,
        queryParams: MutableMap<String, Any?>,
        tableId: String,
        pageSize: Int,
    ) {
        this.api = api
        this.queryParams = queryParams
        this.tableId = tableId
        this.pageSize = pageSize
    }

    /**
     * Returning null means every refresh starts again from a null key, which load maps to page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, TableListItemModel>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TableListItemModel> {
        // Only the first load has no key, so it always requests page 1.
        val pageNumber = params.key ?: 1
        queryParams["page_num"] = pageNumber
        // The size sent is params.loadSize, not the pageSize field, because the two can differ,
        // for example on the first load.
        queryParams["page_size"] = params.loadSize
        val response = withContext(Dispatchers.IO) {
            // These collect request details for error reports. On success they are read from
            // RequestTrace right after the call.
            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            val model: BaseModel<TableListModel>
            try {
                model = api.getTableList(queryParams)
                requestUrl = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                requestBody = RequestTrace.current.body()
            } catch (e: Throwable) {
                // Rethrowing cancellation keeps coroutine cancellation working. Swallowing it
                // would turn a cancelled load into an error page.
                if (e is CancellationException) throw e
                e.printStackTrace()
                val isHttpException = e is HttpException
                if (e is HttpException) {
                    // The raw request behind the failed response supplies the URL, the method and
                    // the body.
                    val request = e.response()?.raw()?.request
                    requestUrl = request?.url?.toString()
                    requestMethod = request?.method
                    requestBody = if (request != null) {
                        try {
                            val body = request.body
                            if (body != null) {
                                // The body is copied into a buffer and read as UTF-8, then cut to
                                // 8192 characters with a marker. If writing the body fails, the
                                // result is null instead of breaking the report.
                                val buffer = Buffer()
                                body.writeTo(buffer)
                                val text = buffer.readString(Charsets.UTF_8)
                                if (text.length > 8192) {
                                    text.substring(0, 8192) + "...(truncated)"
                                } else {
                                    text
                                }
                            } else {
                                null
                            }
                        } catch (ex: Exception) {
                            null
                        }
                    } else {
                        null
                    }
                }
                // This covers non-HTTP errors, or HTTP errors whose response has no request, by
                // falling back to RequestTrace.
                if (requestUrl == null) {
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }
                val (xid, httpMsg) = if (e is HttpException) {
                    if (e.code() == 401) {
                        // The Authorization header, with Bearer stripped, is compared to the
                        // cached token. For example, request token "abc" against a cached "xyz"
                        // after a new login is only reported, with the last four characters of
                        // each.
                        val requestToken = e.response()?.raw()?.request
                            ?.header("Authorization")?.removePrefix("Bearer ")
                        val currentToken = SessionCache.userToken
                        // Only a 401 for the current, non-empty token is acted on; stale ones are ignored
                        if (requestToken == currentToken && currentToken.isNotEmpty()) {
                            SessionManager.onUnauthorized()
                        } else {
                            ErrorReporter.report(
                                "Exception",
                                mapOf(
                                    "msg" to "\u6536\u5230\u65e7\u8bf7\u6c42\u6216\u7a7a\u8bf7\u6c42\u7684401\uff0c\u5df2\u5ffd\u7565",
                                    "requestToken" to requestToken?.takeLast(4),
                                    "currentToken" to currentToken.takeLast(4),
                                    "requestUrl" to (requestUrl ?: ""),
                                    "requestMethod" to (requestMethod ?: ""),
                                    "requestBody" to (requestBody ?: ""),
                                    "stackTrack" to ErrorReporter.stackTrace(),
                                ),
                            )
                        }
                    }
                    // The x-tid response header becomes the xid in the report. When it is absent,
                    // the xid from RequestTrace is used.
                    val traceId = e.response()?.headers()?.get("x-tid")
                    val errorText = try {
                        e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            // At most 8192 bytes are read. A length of 20000 reads 8192, and an
                            // unknown length of -1 also reads up to 8192.
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                            buffer.readUtf8()
                        }
                    } catch (ex: Exception) {
                        null
                    }
                    Pair(traceId, errorText)
                } else {
                    Pair(null, null)
                }
                // This model is returned in place of a server response. The code check below
                // therefore decides between Page and Error on both the failure path and the
                // success path.
                val apiException = ApiException.from(e)
                val errorModel: BaseModel<TableListModel> = apiException.toResponse()
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to if (e is HttpException) e.code() else "",
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
                        "httpMsg" to httpMsg,
                        "type" to apiException.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: RequestTrace.current.xid()),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace(),
                    ),
                    upload = true,
                )
                // The trace is cleared only after the report has read its details.
                RequestTrace.clear()
                return@withContext errorModel
            }
            // A response that arrives with a nonzero code is reported but still returned. load
            // then maps it to LoadResult.Error.
            if (model.code != 0) {
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 2,
                        "code" to model.code,
                        "msg" to model.msg,
                        "reason" to model.reason,
                        "data" to model.data,
                        "xid" to RequestTrace.current.xid(),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace(),
                    ),
                    upload = true,
                )
                RequestTrace.clear()
            }
            model
        }

        return if (response.code == 0) {
            // 如果浏览到本表内容，删除
            val data = response.data?.items?.filterNot {
                it.table_id == tableId
            } ?: emptyList()

            // 判断后面是否有数据
            val nextPageNumber = if (response.data?.items.isNullOrEmpty()) {
                null
            } else {
                // Integer division skips the pages a larger load already covered. loadSize 60,
                // pageSize 20 and page 1 give 4. loadSize 20 and page 4 give 5. loadSize 30 and
                // pageSize 20 give page + 1.
                params.loadSize / pageSize + pageNumber
            }

            // A null previous key on page 1 stops loading backward.
            val prevPageNumber = if (pageNumber == 1) {
                null
            } else {
                pageNumber - 1
            }
            LoadResult.Page(
                data = data,
                prevKey = prevPageNumber,
                nextKey = nextPageNumber,
            )
        } else {
            // The error carries a bare Exception. Codes and messages reach only the reports made
            // above.
            LoadResult.Error(Exception())
        }
    }

    companion object
}
