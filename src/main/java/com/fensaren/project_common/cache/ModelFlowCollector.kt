package com.fensaren.project_common.cache

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import kotlinx.coroutines.flow.FlowCollector

/**
 * Decodes each emitted JSON string into a model and forwards it to [collector],
 * using [defaultValue] when the string is empty.
 */
class ModelFlowCollector(
    private val collector: FlowCollector<Any?>,
    private val defaultValue: Any?
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Throws ClassCastException if upstream emits anything other than a String or null.
        val jsonString = value as String?
        val data = if (!TextUtils.isEmpty(jsonString)) {
            GsonUtils.fromJson(jsonString, Any::class.java)
        } else {
            // Used for both null and empty strings.
            defaultValue
        }

        collector.emit(data)
    }
}
