/*
 * Application entry point that, at process start, sets up display metrics, log policy, config
 * refresh, the stored session, Logan and crash capture, and then exposes itself as a global
 * context. The network and file log filters are read as JSON from preferences on an IO coroutine,
 * so they may be applied after onCreate returns. attachBaseContext wraps the base context with the
 * stored language before any of this runs.
 */
package com.fensaren.phone_app

import android.app.Application
import android.content.Context
import android.content.res.Resources
import app.common.AppConfig
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.fensaren.project_common.cache.PreferenceStore
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.config.MobConfig
import com.fensaren.project_common.log.LogFilter
import dagger.hilt.android.HiltAndroidApp
import display.DisplayMetricsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import storage.LanguageStore
import app.log.LoganUtils
import app.log.AppLogger
import app.log.ErrorReporter
import app.log.LogPolicy
import startup.AppInitializer

/**
 * 业务入口
 *
 */
@HiltAndroidApp
class MerchantApplication : Hilt_MerchantApplication() {

    /**
     * The installed policy makes every log call loggable in dev builds only, whatever its priority
     * or tag.
     */
    private fun installLogFilter() {
        class DevBuildLogPolicy : LogPolicy() {
            override fun isLoggable(priority: Int, tag: String): Boolean {
                return AppConfig.isDevBuild
            }
        }

        AppLogger.install(DevBuildLogPolicy())
    }

    override fun onCreate() {
        super.onCreate()

        // Uses the system resources' metrics, which exist before any activity does.
        DisplayMetricsHelper.init(Resources.getSystem().displayMetrics)

        installLogFilter()

        MobConfig.startRefresh()
        SessionCache.loadFromPreferences(this)

        CoroutineScope(Dispatchers.IO).launch {
            var logFilter: LogFilter? = LogFilter(0, 0, ArrayList())
            val logFilterJson: String =
                PreferenceStore.getString(this@MerchantApplication, "key_net_log_filter", "")
            // Parsing runs only when StringUtils.isEmpty rejects the stored string. Otherwise the default
            // LogFilter(0, 0, []) is applied.
            if (!StringUtils.isEmpty(logFilterJson)) {
                try {
                    logFilter = GsonUtils.fromJson(logFilterJson, LogFilter::class.java)
                } catch (e: Exception) {
                    // invalid JSON keeps the default filter
                }
            }
            // The elvis operator also covers Gson returning null, for example for the JSON text
            // null, so the reporter never receives a null filter.
            ErrorReporter.setNetLogFilter(logFilter ?: LogFilter(0, 0, ArrayList()))
            // The file log filter goes through the same steps under its own preference key.
            var fileLogFilter: LogFilter? = LogFilter(0, 0, ArrayList())
            val fileLogFilterJson: String =
                PreferenceStore.getString(this@MerchantApplication, "key_file_log_filter", "")
            if (!StringUtils.isEmpty(fileLogFilterJson)) {
                try {
                    fileLogFilter = GsonUtils.fromJson(fileLogFilterJson, LogFilter::class.java)
                } catch (e: Exception) {
                    // invalid JSON keeps the default filter
                }
            }
            ErrorReporter.setFileLogFilter(fileLogFilter ?: LogFilter(0, 0, ArrayList()))
        }

        // Runs without waiting for the coroutine above, so the two log filters may not be set yet
        // when it starts.
        AppInitializer.init(this)

        LoganUtils.initLogan(this, "YOUR_16_CHAR_KEY")

        // Crash capture is installed only outside dev builds; dev builds keep whatever handler was
        // already set.
        if (!AppConfig.isDevBuild) {
            // Read before the replacement, so the new handler can still pass each crash on.
            val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { t, e ->
                ErrorReporter.logEvent(
                    "Kiosk Crash",
                    mapOf(
                        "exception" to e.toString(),
                        "stacktrace" to e.stackTrace.joinToString("\n")
                    ),
                    upload = true
                )

                // A failure to record is swallowed so that the crash still reaches the previous
                // handler below.
                try {
                    Firebase.crashlytics.recordException(e)
                } catch (ignored: Exception) {
                    // recording failures are ignored
                }

                // The crash then goes on to the handler set before this one: on a device the
                // system's, which ends the process, so no frozen app is left behind.
                previousHandler?.uncaughtException(t, e)
            }
        }

        // Set last in onCreate, so code run earlier in this method cannot read appContext; the
        // lateinit would throw.
        appContext = this
    }

    override fun attachBaseContext(base: Context) {
        // Wraps the context with the stored language before the superclass attaches it, so that
        // resources resolve in that language.
        super.attachBaseContext(LanguageStore(base).wrapContext())
    }

    companion object {
        lateinit var appContext: Context
    }
}
