/*
 * Runs pushDriverTimeJob with the caller's params on Dispatchers.IO, suspending the caller until
 * the job returns its result.
 */
package com.fensaren.data.delivery.go_food

import com.fensaren.project_common.model.BaseModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun pushDriverTime(
    params: Map<String, Any>,
): BaseModel<Any>? {
    return withContext(Dispatchers.IO) { pushDriverTimeJob(params = params) }
}
