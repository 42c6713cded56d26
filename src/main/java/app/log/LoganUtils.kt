/*
 * Wraps the Logan library for local encrypted logging and upload, and decides whether the build
 * counts as a debug environment. initLogan must run first. writeLog then stores payloads shaped by
 * LogReporter.buildPayload. uploadLocalLogs lists the day files under filesDir/logan_v1, turns
 * their names into dates, and passes them to uploadByDates, which calls Logan.s once for each
 * date. Each entry point wraps its body in runCatching, so failures never reach the caller.
 */
package app.log

import android.content.Context
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import com.dianping.logan.Logan
import com.dianping.logan.LoganConfig
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.text.Charsets

abstract class LoganUtils {
    companion object {

        /**
         * The directory passed to setPath must stay in step with the path read in uploadLocalLogs.
         * Retention is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms. The same UTF-8 bytes of
         * encryptKey are used for both key and IV.
         */
        fun initLogan(context: Context, encryptKey: String) {
            val config = LoganConfig.Builder()
                .setCachePath(context.filesDir.absolutePath) // 缓存路径
                .setPath(context.filesDir.absolutePath + "/logan_v1") // 最终路径
                .setEncryptKey16(encryptKey.toByteArray(Charsets.UTF_8)) // 加密 key
                .setEncryptIV16(encryptKey.toByteArray(Charsets.UTF_8)) // 加密 iv
                .setDay(3 * 24 * 60 * 60 * 1000L) // 3天清理
                .setMaxFile(2)
                .build()
            Logan.init(config)
        }

        fun isDebugEnv(): Boolean {
            // The result is true only when the package name contains "dev", such as
            // "app.dev.sample". The second operand tests two constant strings, so it never changes
            // the result.
            return AppUtils.getAppPackageName().contains("dev") || "null"
                .contains("true")

        }

        fun logEvent( bean: LogBean) {

            // The log type "event" gives these records the topic "event_log".
            LogReporter.logAsync("event", bean)

        }



        // 写入日志
        fun writeLog(log: LogBean, level: Int , logType:String) {
            runCatching {
                val payload = LogReporter.buildPayload(logType,log)
                val jsonString = GsonUtils.toJson(payload)
                Logan.w(jsonString, level)
            }
        }

        fun uploadLocalLogs() {
            runCatching {
                val baseDirPath = Utils.getApp().filesDir.toString() + "/logan_v1"
                val baseDir = File(baseDirPath)

                if (baseDir.exists() && baseDir.isDirectory) {
                    // Only files with all-digit names are kept. Each name is read as epoch
                    // milliseconds and formatted in the default locale and time zone. distinct()
                    // then collapses several files from the same day into one date, so each day is
                    // uploaded once. If a name is too long to parse, toLong throws, and
                    // runCatching abandons the whole upload.
                    val dateList = baseDir.listFiles()
                        ?.filter { it.isFile && it.name.all { c -> c.isDigit() } } // 只要数字命名的文件
                        ?.map {
                            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                .format(Date(it.name.toLong()))
                        }
                        ?.distinct()
                        ?: emptyList()


                    if (dateList.isNotEmpty()) {
                        uploadByDates(*dateList.toTypedArray())
                    }
                }
            }
        }
        /**
         * An exception on any date ends the loop, so the dates after it are not uploaded.
         */
        fun uploadByDates(vararg dates: String) {
            runCatching {
                val fileTimes = formatDates(*dates)

                fileTimes.forEach { dateStr ->
                    val params = hashMapOf<String, String>()
                    params["fileDate"] = dateStr
                    params["appId"] = AppUtils.getAppPackageName()
                    params["deviceId"] = DeviceUtils.getUniqueDeviceId()
                    params["buildVersion"] = DeviceUtils.getSDKVersionName()
                    params["appVersion"] = AppUtils.getAppVersionName()
                    params["platform"] = "1"

                    // The log.url setting points the upload where the rest of the log goes.
                    val url = System.getProperty("log.url") ?: "https://frontlog.example/logan-web/logan/upload.json"

                    // The callback is null, so the outcome of the upload is never observed.
                    Logan.s(url, dateStr, params, null)
                }
            }
        }

        private fun formatDates(vararg dates: String): Array<String> {
            return dates.map {
                // The offset is zero, so each date is only parsed and formatted again as
                // yyyy-MM-dd.
                TimeUtils.getString(it, TimeUtils.getSafeDateFormat("yyyy-MM-dd"), 0, 1000)
            }.toTypedArray()
        }


    }
}
