package com.fensaren.data.delivery.go_food

import com.fensaren.project_common.model.BaseModel
import ec.g0_2
import kotlinx.coroutines.withContext

suspend fun pushOrderDetail(
    params: Map<String, Any>,
): BaseModel<Any> {
    // Runs PushOrderDetailJob with params unchanged; the result payload is typed Any.
    return withContext(
        g0_2.b(),
        PushOrderDetailJob(
            params = params,
        )
    )
}
