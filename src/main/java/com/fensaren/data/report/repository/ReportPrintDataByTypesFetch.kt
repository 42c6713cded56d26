/*
 * Fetches Report print data for the given params and returns the BaseModel. A thrown error, except
 * cancellation, is handed to handleReportApiError and its failure model is returned. A response
 * whose code is not 0 is uploaded as a phase-2 apiError, using request details read from
 * RequestTrace, and is then returned unchanged.
 */
package com.fensaren.data.report.repository

import com.fensaren.data.report.model.ReportPrintDataModel
import com.fensaren.project_common.model.BaseModel
import app.log.ErrorReporter
import app.log.RequestTrace
import kotlin.coroutines.cancellation.CancellationException

/**
 * 根据类型获取打印数据
 */
suspend fun fetchReportPrintDataByTypes(
    params: Map<String, @JvmSuppressWildcards Any?>,
): BaseModel<ReportPrintDataModel> {
    val response: BaseModel<ReportPrintDataModel>
    val trace = RequestTrace
    val errorRequestUrl: String?
    val errorRequestMethod: String?
    val errorRequestBody: String?
    try {
        // 【A. 发起请求层：尝试调用网络接口】
        response = ReportNetSource.getReportApi(null).getReportPrintDataByTypes(params)

        // 【B. 成功监听层：返回服务器报文】
        errorRequestUrl = trace.url()
        // These trace values are used only by the code != 0 report below.
        errorRequestMethod = trace.method()
        errorRequestBody = trace.body()
    } catch (e: Throwable) {
        // Rethrowing cancellation lets it keep propagating instead of becoming a failure model.
        if (e is CancellationException) throw e
        // 【C. 统一错误拦截：处理网络异常或服务器内部宕机报文】
        return handleReportApiError(e)
    }

    if (response.code != 0) {
        ErrorReporter.report(
            "apiError",
            mapOf(
                "phase" to 2, // 在成功的 Response 块中
                "code" to response.code,
                "msg" to (response.msg),
                "reason" to (response.reason),
                "data" to (response.data),
                "xid" to trace.xid(),
                "requestUrl" to (errorRequestUrl ?: ""),
                "requestMethod" to (errorRequestMethod ?: ""),
                "requestBody" to (errorRequestBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        // The trace is cleared only on this non-zero path; a code-0 response leaves it as it is.
        trace.clear()
    }
    return response
}
