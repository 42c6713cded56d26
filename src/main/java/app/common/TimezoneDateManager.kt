/*
 * Formats epoch millis and parses date strings. `formatMillis` keeps one shared formatter and
 * replaces it only when the pattern changes. `timezone` reads that formatter's zone.
 * `createFormatter`, and through it `parseToMillis`, builds a fresh formatter using that zone.
 */
package app.common

import app.log.AppLogger
import com.blankj.utilcode.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimezoneDateManager {

    private var timezoneId: String = ""

    /**
     * Its locale is fixed when the object is first used. A later locale change reaches formatting
     * only after a pattern change rebuilds the formatter.
     */
    private var formatter =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale(AppConfig.locale, AppConfig.regionOrDefault))

    fun createFormatter(
        pattern: String = "yyyy-MM-dd HH:mm:ss",
        locale: Locale = Locale(AppConfig.locale, AppConfig.regionOrDefault)
    ): SimpleDateFormat {
        val formatter = SimpleDateFormat(pattern, locale)
        // Reading `timezone` logs each time it is called.
        formatter.timeZone = TimeZone.getTimeZone(timezone)
        return formatter
    }

    fun formatMillis(
        millis: Long,
        pattern: String
    ): String {
        // Only the pattern is compared, so a locale change alone doesn't rebuild the formatter.
        return if (formatter.toPattern() == pattern) {
            formatter.format(Date(millis))
        } else {
            formatter = SimpleDateFormat(pattern, Locale(AppConfig.locale, AppConfig.regionOrDefault))
            // A blank timezoneId (it starts empty) keeps the device's zone, which the new
            // formatter takes; a set one replaces it. After this swap, timezone reports that zone.
            if (timezoneId.isNotBlank())
                formatter.timeZone = TimeZone.getTimeZone(timezoneId)
            formatter.format(Date(millis))
        }
    }

    val timezone: String
        get() {
            AppLogger.log("TimezoneDateManager.getTimezone: ${formatter.timeZone.id}")
            return formatter.timeZone.id
        }

    fun parseToMillis(
        time: String,
        pattern: String
    ): Long {
        // Uses a new formatter on each call, so parsing never touches the shared one.
        return TimeUtils.string2Millis(time,createFormatter(pattern))
    }
}
