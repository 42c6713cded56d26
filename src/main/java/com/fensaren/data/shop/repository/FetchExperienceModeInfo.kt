/*
 * Calls the experience-mode API and, once the call returns, reads the URL, method and body of the
 * current traced request. Any throwable goes to handleFailure together with whatever trace values
 * were read before it. A non-zero business code is reported as a phase 2 apiError with that
 * request data, and only then is the trace cleared. The model is returned whether or not it was
 * reported.
 */
package com.fensaren.data.shop.repository

import com.fensaren.data.shop.model.ExperienceModeInfoModel
import com.fensaren.project_common.model.BaseModel
import app.log.RequestTrace
import app.log.ErrorReporter

/** 获取体验模式信息 */
suspend fun ShopRepository.fetchExperienceModeInfo(): BaseModel<ExperienceModeInfoModel> {
    // 出错前已从 RequestTrace 读到的请求信息一并交给 handleFailure
    var reqUrl: String? = null
    var reqMethod: String? = null
    val model: BaseModel<ExperienceModeInfoModel>
    val reqBody: String?
    try {
        model = experienceModeApi.getExperienceModeInfo()
        // The trace is read only after the call returns, so if the call throws, reqUrl and
        // reqMethod are still null and handleFailure falls back to its own lookup.
        val trace = RequestTrace.CurrentRequest
        reqUrl = trace.url()
        reqMethod = trace.method()
        reqBody = trace.body()
    } catch (e: Throwable) { return handleFailure(e, reqUrl, reqMethod) }
    // 业务错误码非 0 时上报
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
                "requestUrl" to (reqUrl ?: ""),
                "requestMethod" to (reqMethod ?: ""),
                "requestBody" to (reqBody ?: ""),
                "stackTrace" to ErrorReporter.stackTrace()
            ),
            upload = true
        )
        RequestTrace.CurrentRequest.clear()
    }
    return model
}
