/*
 * Builds a JSON log payload from a LogBean and posts it in the background, with every error
 * swallowed. logAsync starts a coroutine that calls buildPayload and then postLogs. buildPayload
 * joins one log entry, taken from the bean, with tags read from the device and the app. postLogs
 * turns that map into JSON and posts it to the URL from getEndpoint. buildPayload is public so
 * that other code can store the same structure locally.
 */
package app.log

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.ScreenUtils
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// === 定义日志上报器 ===
abstract class LogReporter {
    companion object {
        /**
         * Every send shares this scope. Because runCatching catches each failure inside its
         * coroutine, no failed child cancels the scope's Job.
         */
        private val scope = CoroutineScope(Dispatchers.Default)


        /**
         * Returns at once. A failed send, or a payload that can't be built, is never reported back
         * to the caller.
         */
        fun logAsync(logType: String, bean: LogBean) {
            scope.launch {
                runCatching { sendLog(logType, bean) }
            }
        }

        private suspend fun sendLog(logType: String, bean: LogBean) {
            // 构建最外层 payload
            val payload = buildPayload(logType, bean)

            // 异步发送请求
            postLogs(payload)
        }


        /**
         * For example, logType "event" gives topic "event_log". __logs__ always holds exactly one
         * entry.
         */
        fun buildPayload(logType: String, bean: LogBean): Map<String, Any> {
            val payload = mapOf(
                "__topic__" to "${logType}_log",
                "__source__" to "android+"+ AppUtils.getAppPackageName(),
                "__logs__" to listOf(buildList(logType, bean)),
                "__tags__" to buildTags(bean)
            )

            return payload
        }

        /**
         * ts is the build time in milliseconds, not the event time. A null xid becomes "". rs is
         * width by height, such as "1080x2400".
         */
        private fun buildTags(bean: LogBean): Map<String, Any> {
            return mutableMapOf(

                "di" to DeviceUtils.getUniqueDeviceId(),
                "gi" to "sample_guest",
                "pn" to  AppUtils.getAppPackageName(),
                "vn" to  AppUtils.getAppVersionName(),
                "sv" to  DeviceUtils.getSDKVersionName(),
                "pf" to "android",

                // 用户信息
                "ui" to bean.userId,


                "ts" to System.currentTimeMillis().toString() ,
                // 📍 时区、本地化、系统信息
                "tz" to TimeZone.getDefault().id,
                "cc" to bean.countryCode,
                "xi" to (bean.xid ?: ""),
                "ul" to LanguageUtils.getSystemLanguage().language,
                "rs" to ScreenUtils.getScreenWidth().toString()+"x"+ScreenUtils.getScreenHeight().toString()

            )
        }

        /**
         * time falls back to the current time only when date is null. The bean's default "" is
         * kept as it is. The data key is added only when data is non-null.
         */
        private fun buildList(logType: String, bean: LogBean): Map<String, Any> {
            val base = mutableMapOf<String, Any>(
                "log_id" to bean.id,
                "log_type" to logType,
                "action" to bean.actionName,
                "time" to (bean.date ?: TimeUtils.getNowString()),
                "user_id" to bean.userId,
                "shop_id" to bean.shopId,
                "store_code" to bean.store
            )

            bean.data?.let { base["data"] = it }

            return base
        }

        /**
         * A new OkHttpClient is created for each send. The response is closed at once and its
         * status is never checked.
         */
        private suspend fun postLogs(payload: Map<String, Any>) {
            val json = GsonUtils.toJson(payload)

            val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
            val requestBody = json.toRequestBody(mediaType)

            val client = OkHttpClient()

            val request = Request.Builder()
                .url(getEndpoint())
                .header("x-log-apiversion", "0.6.0")
                .header("x-log-bodyrawsize", "1234")

                .post(requestBody)
                .build()

            runCatching {
                // execute() blocks the thread, so the call is moved onto the IO dispatcher. A
                // network failure is caught here and dropped.
                withContext(Dispatchers.IO) {
                    client.newCall(request).execute().close()
                }
            }
        }

        /**
         * The endpoint is chosen again on every send. The log.url setting (a system property),
         * when set, replaces the built-in endpoints.
         */
        private fun getEndpoint(): String {
            System.getProperty("log.url")?.let { return it }
            // The debug endpoint is chosen according to LoganUtils.isDebugEnv.
            return if (LoganUtils.isDebugEnv()) {
                "https://sample-test.log.example/logstores/sample-test-store/track"
            } else {
                "https://sample-online.log.example/logstores/http-log-report/track"
            }
        }
    }
}
