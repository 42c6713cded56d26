package timeutil

import app.common.TimezoneDateManager

/** Formats a time in milliseconds with a pattern, in the shop's time zone. */
object DateFormatter {
    fun format(millis: Long, pattern: String): String = TimezoneDateManager.formatMillis(millis, pattern)
}
