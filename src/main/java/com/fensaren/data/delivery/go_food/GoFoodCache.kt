/*
 * Serves GoFood string settings from a process-wide memory map, and on a miss reads them from
 * PreferenceStore and keeps the result. getUserUuid blocks its caller on that lookup and returns
 * "" if the lookup takes longer than 2000 ms.
 */
package com.fensaren.data.delivery.go_food

import com.blankj.utilcode.util.Utils
import com.fensaren.project_common.cache.PreferenceStore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

abstract class GoFoodCache {

    companion object {

        private val cache: MutableMap<String, String> = mutableMapOf()
        private val getCache: MutableMap<String, String>
            get() = cache

        private suspend fun getCachedValue(key: String): String {
            // 读取内存
            val cacheValue = getCache.get(key)
            if (cacheValue != null) {
                return cacheValue
            }
            val value: String = PreferenceStore.getString(
                context = Utils.getApp(),
                key = key,
                defaultValue = ""
            )
            // This runs even when PreferenceStore gave back the "" default, so later reads of this
            // key never reach PreferenceStore again.
            getCache[key] = value
            return value
        }

        /** A new random id, e.g. for an out-of-stock item of a rejected order. */
        fun generateUuid(): String = java.util.UUID.randomUUID().toString()

        fun getUserUuid(): String {
            return runBlocking {
                withTimeoutOrNull(2000L) {
                    getCachedValue("preference_key_go_food_cache_user_info_uuid")
                } ?: ""
            }
        }

    }

}
