/*
 * Asks the order API for the count of unpaid, merchant-delivered sub-orders of one shop, and
 * returns a BaseModel on every path except coroutine cancellation. A failure thrown by the call
 * becomes an error model through ApiException and is reported as phase 1. The request details in
 * that report come from the HttpException when there is one, and from RequestTrace otherwise. A
 * returned model whose code is not 0 is reported as phase 2 and still returned.
 */
package com.fensaren.data.order.repository

import com.fensaren.project_common.net.SessionManager
import com.fensaren.project_common.net.ConnectionValidity
import com.fensaren.data.order.model.SubOrderQuantityModel
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiException
import app.log.ErrorReporter
import app.log.RequestTrace
import okio.Buffer
import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun deliveryQuantityRequest(
  repository: OrderRepository,
  shopId: String,
): BaseModel<SubOrderQuantityModel> {
  // These request details are shared by both report phases, and a value that is still null is
  // reported as an empty string.
  var url: String? = null
  var method: String? = null
  var body: String? = null
  val model = try {
    val params = mapOf("shop_id" to shopId, "status" to "UNPAID", "type" to "merchant-delivered")
    val result = repository.orderApi.getOrderQuantity(params)

    url = RequestTrace.CurrentRequest.url()
    method = RequestTrace.CurrentRequest.method()
    body = RequestTrace.CurrentRequest.body()
    result
  } catch (
    t: Throwable,
  ) {
    // Cancellation is rethrown so the coroutine still stops instead of receiving an error model.
    if (t is CancellationException) throw t
    t.printStackTrace()
    // 捕捉了 HttpException 就从其请求中读取请求数据以上报
    if (t is HttpException) {
      val request = t.response()?.raw()?.request
      url = request?.url?.toString()
      method = request?.method
      // A body of 10000 characters is cut to its first 8192 characters plus the truncation marker,
      // and any failure while writing it leaves body null.
      body = try {
        request?.body?.let { requestBody ->
          val buffer = Buffer()
          requestBody.writeTo(buffer)
          buffer.readString(Charsets.UTF_8)
        }?.let { str ->
          if (str.length > 8192) str.substring(0, 8192) + "...(truncated)" else str
        }
      } catch (ex: Exception) {
        null
      }
    }
    // 没有请求数据时使用记录的请求数据
    if (url == null) {
      url = RequestTrace.CurrentRequest.url()
      method = RequestTrace.CurrentRequest.method()
      body = RequestTrace.CurrentRequest.body()
    }

    var e: HttpException? = null
    var httpMsg: String? = null
    var xTid: String? = null
    if (t is HttpException) {
      e = t

      // HttpException + 401：用 Authorization header 中的 token 对比 SessionCache.userToken，
      // 相等且非空才标记失效；header 为空或与当前 token 不同则忽略。
      if (e.code() == 401) {
        // A header of "Bearer abc" is compared as "abc", and a missing header gives null, which
        // never equals the non-null current token.
        val requestToken = e.response()?.raw()?.request?.header("Authorization")?.removePrefix("Bearer ")
        val currentToken = SessionCache.userToken
        if (requestToken == currentToken && currentToken.isNotEmpty()) {
          SessionManager.onUnauthorized()
        } else {
          // This report logs only the last four characters of each token.
          ErrorReporter.report(
            "Exception",
            mapOf(
              "msg" to "收到旧请求或空请求的401，已忽略",
              "requestToken" to requestToken?.takeLast(4),
              "currentToken" to currentToken.takeLast(4),
              "requestUrl" to (url ?: ""),
              "requestMethod" to (method ?: ""),
              "requestBody" to (body ?: ""),
              "stackTrack" to ErrorReporter.stackTrace(),
            ),
          )
        }
      }

      // When the server sends x-tid, it is reported in place of the traced xid.
      xTid = e.response()?.headers()?.get("x-tid")

      // 读取错误信息以上报，只流式读取前 8KB
      httpMsg = try {
        e.response()?.errorBody()?.let { errorBody ->
          errorBody.source().use { source ->
            val buffer = Buffer()
            val totalBytes = errorBody.contentLength()
            // contentLength is -1 when the length is unknown, which gives a limit of 8192 bytes,
            // while a known length of 3000 gives a limit of 3000; a single read may return fewer
            // bytes than the limit.
            val limit = if (totalBytes >= 0L) minOf(8 * 1024L, totalBytes) else 8 * 1024L
            source.read(buffer, limit)
            buffer.readUtf8()
          }
        }
      } catch (ex: Exception) {
        null
      }
    }
    // The response model that is reported here is the same one returned to the caller.
    val exception = ApiException.from(t)
    val errorResponse = exception.toResponse()
    ErrorReporter.report(
      "apiError",
      mapOf(
        "phase" to 1,
        "exception" to t.javaClass.simpleName,
        "e.code" to (e?.code() ?: ""),
        "code" to errorResponse.code,
        "msg" to errorResponse.msg,
        "httpMsg" to httpMsg,
        "type" to exception.type.name,
        "cause" to (t.cause?.javaClass?.simpleName ?: "null"),
        "xid" to (xTid ?: RequestTrace.CurrentRequest.xid()),
        "requestUrl" to (url ?: ""),
        "requestMethod" to (method ?: ""),
        "requestBody" to (body ?: ""),
        "stackTrace" to ErrorReporter.stackTrace(),
      ),
      upload = true,
    )
    // The trace is cleared only after its data has been read into the report.
    RequestTrace.CurrentRequest.clear()
    return errorResponse
  }
  // A parsed response with a nonzero code is not turned into an error model; it is reported with
  // its reason and data and then returned as it is.
  if (model.code != 0) {
    ErrorReporter.report(
      "apiError",
      mapOf(
        "phase" to 2,
        "code" to model.code,
        "msg" to model.msg,
        "reason" to model.reason,
        "data" to model.data,
        "xid" to RequestTrace.CurrentRequest.xid(),
        "requestUrl" to (url ?: ""),
        "requestMethod" to (method ?: ""),
        "requestBody" to (body ?: ""),
        "stackTrace" to ErrorReporter.stackTrace(),
      ),
      upload = true,
    )
    RequestTrace.CurrentRequest.clear()
  }
  return model
}
