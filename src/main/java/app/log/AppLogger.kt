package app.log

import android.util.Log

/**
 * Decides which debug lines [AppLogger] prints; the app installs its own at start.
 */
open class LogPolicy {
    open fun isLoggable(priority: Int, tag: String): Boolean = true
}

/**
 * Debug printing to logcat, as far as the installed [LogPolicy] lets it through.
 */
object AppLogger {
    private const val TAG = "AppLogger"

    @Volatile
    private var policy = LogPolicy()

    @JvmStatic
    fun install(policy: LogPolicy) {
        this.policy = policy
    }

    /** Prints [message]; with [args] it is a String.format pattern. */
    @JvmStatic
    fun log(message: String, vararg args: Any?) {
        if (!policy.isLoggable(Log.DEBUG, TAG)) return
        Log.d(TAG, if (args.isEmpty()) message else message.format(*args))
    }
}
