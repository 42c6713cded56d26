package com.fensaren.data.online_pay.repository

import com.fensaren.data.online_pay.model.QueryOnlinePayModel
import com.fensaren.data.online_pay.request.OnlinePayApi
import com.fensaren.project_common.model.BaseModel
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs queryOnlinePay and hands a returned model to handleApiSuccess, or a thrown error to
 * handleApiFailure, turning failures into a BaseModel.
 */
suspend fun queryOnlinePayWithErrorHandler(api: OnlinePayApi, params: Map<String, Any>): BaseModel<QueryOnlinePayModel> {
    val model = try {
        api.queryOnlinePay(params)
    } catch (e: Throwable) {
        // A CancellationException is rethrown rather than reported, so the cancelled coroutine
        // actually stops.
        if (e is CancellationException) throw e
        return handleApiFailure(e)
    }
    return handleApiSuccess(model)
}
