package app.log

import android.util.Log
import app.common.AppConfig
import com.blankj.utilcode.util.TimeUtils
import com.fensaren.project_common.cache.SessionCache
import com.fensaren.project_common.log.LogFilter

/**
 * The app's error and event log. Each entry goes to the local log file (LoganUtils) when
 * [fileConfig] lets it through, and to the log server (LogReporter) when the caller asks for it
 * with upload = true or [netConfig] names its title.
 *
 * netConfig: funcID 1 also sends every entry whose title is in tags; any other funcID sends only
 * the entries reported with upload = true.
 * fileConfig: funcID 2 writes only the entries whose title is in tags; any other funcID writes all.
 * Both are set at start from the stored filters and changed later by the server's log messages.
 */
object ErrorReporter {

    var netConfig = LogFilter(0, 0, ArrayList())
        private set

    var fileConfig = LogFilter(0, 0, ArrayList())
        private set

    fun setNetLogFilter(filter: LogFilter) {
        netConfig = filter
    }

    fun setFileLogFilter(filter: LogFilter) {
        fileConfig = filter
    }

    /** An error or a state worth keeping, under [tag]: [params] is a map of fields or a message. */
    fun report(tag: String, params: Any?, upload: Boolean = false) {
        write("error", Log.ERROR, tag, params, upload)
    }

    /** Something the user or the device did. */
    fun logEvent(name: String, params: Any?, upload: Boolean = false) {
        write("event", Log.INFO, name, params, upload)
    }

    /** The call stack of the caller, one frame a line, for the "stackTrace" field of an entry. */
    fun stackTrace(): String =
        Thread.currentThread().stackTrace.drop(2).joinToString("\n") { it.toString() }

    /** Sends every local log file to the log server. */
    fun sendAllLogs() {
        LoganUtils.uploadLocalLogs()
    }

    private fun write(logType: String, level: Int, title: String, params: Any?, upload: Boolean) {
        val bean = LogBean(
            actionName = title,
            userId = SessionCache.userId,
            shopId = SessionCache.shopId,
            shopName = SessionCache.shopName,
            store = SessionCache.storeCode,
            countryCode = AppConfig.regionOrDefault,
            date = TimeUtils.getNowString(),
            xid = RequestTrace.current.xid(),
            data = params
        )
        if (fileConfig.funcID != 2 || title in fileConfig.tags) {
            LoganUtils.writeLog(bean, level, logType)
        }
        if (upload || (netConfig.funcID == 1 && title in netConfig.tags)) {
            LogReporter.logAsync(logType, bean)
        }
    }
}
