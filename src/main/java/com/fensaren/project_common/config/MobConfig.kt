/*
 * Fetches the app's remote configuration map, merges it into configData and publishes the result
 * through status as "success" or "failure". startRefresh keeps retrying until a fetch succeeds:
 * the first attempt runs at once and every later one waits a minute. Each successful response is
 * also saved as JSON in the app's files directory. That file is read back only when a fetch fails
 * while configData is still empty.
 */
package com.fensaren.project_common.config

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.reflect.TypeToken
import com.fensaren.project_common.config.request.ConfigApi
import com.fensaren.project_common.model.AppConfigModel
import com.fensaren.project_common.model.BaseModel
import com.fensaren.project_common.net.ApiConfig
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

object MobConfig {

    val status = MutableStateFlow("")

    /**
     * Cleared by the first startRefresh coroutine, so every later call waits before fetching.
     */
    private var pendingFirstFetch = true

    val configData = mutableMapOf<String, Any?>()

    //filename同一性
    private val cacheFilePath = Utils.getApp().filesDir.toString() + "/app_config.txt"

    private val api: ConfigApi = ApiConfig.client.create(ConfigApi::class.java)

    @Suppress("UNCHECKED_CAST")
    val appConfig: AppConfigModel? get() = configData["app_config"]?.let {
        if(it is LinkedTreeMap<*,*>) run {
            AppConfigModel(
                countryCode = it["country_code"] as String,
                currency = it["currency"] as String,
                defaultLanguageCode = it["default_language_code"] as String,
                locate = it["locate"] as String,
                telephoneCode = it["telephoneCode"] as String,
            )
        } else null
    }

    fun startRefresh() {
        GlobalScope.launch {
            // Every fetch after the first one waits a minute
            if (!pendingFirstFetch) {
                delay(1 * 60 * 1000L)
            }
            pendingFirstFetch = false

            fetchConfig(success = {
                @Suppress("UNCHECKED_CAST")
                val targetMap = it.data as Map<String, Any?>?
                if (targetMap != null) configData.putAll(targetMap)
                status.value = "success"
            }, failure = {
                if (configData.isEmpty()) {
                    // Used only while nothing has loaded yet. A later failure keeps the existing
                    // configData and status and just schedules another attempt.
                    val model = withContext(Dispatchers.IO) { readCache() }
                    if (model == null) {
                        status.value = "failure"
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        val targetMap = model.data as Map<String, Any?>?
                        if (targetMap != null) configData.putAll(targetMap)
                        status.value = "success"
                    }
                }

                startRefresh()
            })
        }
    }

    suspend fun readCache(): BaseModel<Map<String, Any>>? {
        val fileContent: String? = withContext(Dispatchers.IO) {
            FileIOUtils.readFile2String(cacheFilePath)
        }

        // The TypeToken keeps the generic type so Gson can rebuild BaseModel with its map payload.
        // A missing, empty or unparsable file gives null.
        val type: Type = object : TypeToken<BaseModel<Map<String, Any>>>() {}.type
        if (fileContent != null && fileContent.isNotEmpty()) {
            return try {
                GsonUtils.fromJson(fileContent, type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        return null
    }

    private suspend fun fetchConfig(success: (myData: BaseModel<Map<String, Any>>) -> Unit, failure: suspend () -> Unit) {
        try {
            val params = mapOf(
                "clientAppId" to Utils.getApp().packageName,
            )
            val model = api.requestConfig(params)
            // Success needs a non-null model with code 0. Because writeCache runs after the merge,
            // an exception from the write is caught and still calls failure, which restarts
            // refreshing.
            if (model?.code == 0) {
                success(model)
                writeCache(model)
            } else {
                failure()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            failure()
        }
    }

    suspend fun writeCache(model: BaseModel<Map<String, Any>>) {
        withContext(Dispatchers.IO) {
            FileIOUtils.writeFileFromString(cacheFilePath, GsonUtils.toJson(model))
        }
    }

}
