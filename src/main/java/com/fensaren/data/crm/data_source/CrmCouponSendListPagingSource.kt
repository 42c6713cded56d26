/*
 * Loads pages of coupon send records through CRMApi for the Paging library, using an anchor id
 * string as the page key. Each load writes the key into the query map, calls the API on the IO
 * dispatcher, and records the request's URL, method and body, taken from RequestTrace or from the
 * failed HTTP response. A thrown error is turned into an error BaseModel through ApiException, and
 * a 401 that carries the current session token triggers SessionManager.onUnauthorized. Failures
 * are sent to ErrorReporter. A model with code 0 becomes a Page, and any other code becomes a
 * LoadResult.Error.
 */
package com.fensaren.data.crm.data_source

import com.fensaren.project_common.net.SessionManager
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.fensaren.data.crm.model.CouponSendListItemModel
import com.fensaren.data.crm.model.CouponSendListModel
import com.fensaren.data.crm.request.CRMApi
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.project_common.net.NetSource
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

/**
 * queryParams is the caller's map and is changed on every load, so after a load it holds the
 * anchor_id of the most recent load.
 */
class CrmCouponSendListPagingSource(
    private val crmApi: CRMApi,
    private val queryParams: MutableMap<String, Any>
) : PagingSource<String, CouponSendListItemModel>(), NetSource {

    /**
     * Returning null makes a refresh start with a null key, which load treats as the first page.
     */
    override fun getRefreshKey(state: PagingState<String, CouponSendListItemModel>): String? {
        return null
    }

    override suspend fun load(params: LoadParams<String>): LoadResult<String, CouponSendListItemModel> {

        // "1" marks the first page, and the same value later makes prevKey null.
        val anchorId = params.key ?: "1"
        queryParams["anchor_id"] = anchorId

        // The block's value is a BaseModel: either the API result or, when the call throws, a
        // model built from the exception and returned through the labelled return.
        withContext(Dispatchers.IO) {
            var requestUrl: String? = null
            var requestMethod: String? = null
            var requestBody: String? = null
            val model: BaseModel<CouponSendListModel>
            try {
                model = crmApi.getCouponSendList(queryParams)
                // These trace details are captured right after a successful call and are reused by
                // the phase 2 report below.
                requestUrl = RequestTrace.current.url()
                requestMethod = RequestTrace.current.method()
                requestBody = RequestTrace.current.body()
            } catch (e: Throwable) {
                // Cancellation is rethrown so that coroutine cancellation still propagates instead
                // of being reported as an API error.
                if (e is CancellationException) throw e
                e.printStackTrace()
                val isHttpException = e is HttpException
                if (e is HttpException) {
                    // For an HTTP error, the request is taken from the raw OkHttp response, which
                    // is the request sent for that response.
                    val request = e.response()?.raw()?.request
                    requestUrl = request?.url?.toString()
                    requestMethod = request?.method
                    requestBody = if (request != null) {
                        try {
                            val body = request.body
                            if (body != null) {
                                val buffer = Buffer()
                                // Writing the body into a Buffer lets it be read as UTF-8 text,
                                // and any failure here leaves the logged body null.
                                body.writeTo(buffer)
                                var text = buffer.readString(Charsets.UTF_8)
                                // 请求体过长时截断
                                if (text.length > 8192) {
                                    text = text.substring(0, 8192) + "...(truncated)"
                                }
                                text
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
                // Non-HTTP failures, and HTTP failures without a raw request, fall back to the
                // values held in RequestTrace.
                if (requestUrl == null) {
                    requestUrl = RequestTrace.current.url()
                    requestMethod = RequestTrace.current.method()
                    requestBody = RequestTrace.current.body()
                }
                val (xid, httpMsg) = if (e is HttpException) {
                    if (e.code() == 401) {
                        // The sent token is compared without its "Bearer " prefix so that it can
                        // match SessionCache.userToken directly.
                        val requestToken = e.response()?.raw()?.request?.header("Authorization")
                            ?.removePrefix("Bearer ")
                        val currentToken = SessionCache.userToken
                        // 仅当 401 对应当前 token 时才视为登录失效
                        if (requestToken == currentToken && currentToken.isNotEmpty()) {
                            SessionManager.onUnauthorized()
                        } else {
                            // Only the last four characters of each token are put into this
                            // report.
                            ErrorReporter.report(
                                "Exception",
                                mapOf(
                                    "msg" to "收到旧请求或空请求的401，已忽略",
                                    "requestToken" to requestToken?.takeLast(4),
                                    "currentToken" to currentToken.takeLast(4),
                                    "requestUrl" to (requestUrl ?: ""),
                                    "requestMethod" to (requestMethod ?: ""),
                                    "requestBody" to (requestBody ?: ""),
                                    "stackTrack" to ErrorReporter.stackTrace()
                                )
                            )
                        }
                    }
                    // The x-tid response header is reported as xid, and when the header is absent
                    // RequestTrace's xid is used instead.
                    val tid = e.response()?.headers()?.get("x-tid")
                    val message = try {
                        e.response()?.errorBody()?.source()?.use { source ->
                            val buffer = Buffer()
                            val contentLength = e.response()?.errorBody()?.contentLength() ?: 0L
                            // This asks for at most 8192 bytes: a known length of 300 requests
                            // 300, a length of 20000 requests 8192, and an unknown length of -1
                            // requests 8192.
                            source.read(buffer, if (contentLength >= 0L) minOf(8192L, contentLength) else 8192L)
                            buffer.readUtf8()
                        }
                    } catch (ex: Exception) {
                        null
                    }
                    Pair(tid, message)
                } else {
                    Pair(null, null)
                }
                // The also block receives the error model from toResponse, and its code decides
                // whether a Page or an Error comes out.
                val exception = ApiException.from(e)
                val errorModel: BaseModel<CouponSendListModel> = exception.toResponse()
                ErrorReporter.report(
                    "apiError",
                    mapOf(
                        "phase" to 1,
                        "exception" to e.javaClass.simpleName,
                        "e.code" to (if (e is HttpException) e.code() else ""),
                        "code" to errorModel.code,
                        "msg" to errorModel.msg,
                        "httpMsg" to httpMsg,
                        "type" to exception.type.name,
                        "cause" to (e.cause?.javaClass?.simpleName ?: "null"),
                        "xid" to (xid ?: RequestTrace.current.xid()),
                        "requestUrl" to (requestUrl ?: ""),
                        "requestMethod" to (requestMethod ?: ""),
                        "requestBody" to (requestBody ?: ""),
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                // The trace is cleared here because the labelled return that follows skips the
                // phase 2 branch, which clears it in the other path.
                RequestTrace.clear()
                return@withContext errorModel
            }
            // A response that parsed but carries a non-zero code is reported as phase 2, while
            // thrown errors are phase 1.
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
                        "stackTrace" to ErrorReporter.stackTrace()
                    ),
                    upload = true
                )
                RequestTrace.clear()
            }
            model
        }.also { baseModel ->
            if (baseModel.code == 0) {
                val data = baseModel.data

                // The server's anchor_id becomes the next page's key, and a null, blank or "0"
                // value ends paging. For example, "57" loads the next page with key "57", while
                // "0" stops.
                val nextKey =
                    if (!data?.anchor_id.isNullOrBlank() && data!!.anchor_id != "0") data.anchor_id else null

                // prevKey 为传入的 anchorId，若首次加载则为 null
                val prevKey = if (anchorId != "1") anchorId else null

                // Because also is inline, this return leaves load itself. Null data or null items
                // give an empty page.
                return LoadResult.Page(
                    data = data?.items ?: emptyList(),
                    prevKey = prevKey,
                    nextKey = nextKey
                )
            }
        }
        // This is reached for any model whose code is not 0. The exception has no message, so the
        // failure details exist only in the ErrorReporter entries.
        return LoadResult.Error(Exception())
    }
}
