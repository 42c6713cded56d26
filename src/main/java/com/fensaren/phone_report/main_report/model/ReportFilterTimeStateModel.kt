/*
 * Keeps the report's selected time filter and turns it into a millisecond range and a display
 * label, both tied to a daily business cycle time. setReportCycleTime records the cycle offset and
 * whether the moment it ran was already past today's cycle start. getToadyDateByCycleTime uses
 * that flag to pick the current business day's midnight, and every preset range counts back from
 * it. selectTimeType and setReportCycleTime both recompute startTimeMillis and endTimeMillis and
 * refresh the observable description, which subclasses may extend. Ranges stay on midnight
 * boundaries; cycleTimeMillis is added only when formatting the label.
 */
package com.fensaren.phone_report.main_report.model

import android.annotation.SuppressLint
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.blankj.utilcode.util.TimeUtils
import java.text.SimpleDateFormat
import java.util.Calendar

open class ReportFilterTimeStateModel {
    var startTimeMillis: Long = 0
    var endTimeMillis: Long = 0
    /**
     * Offset of the cycle time from midnight, for example "06:00" gives 21,600,000 ms.
     */
    var cycleTimeMillis: Long = 0

    /**
     * Compose state, so the UI observing the selection recomposes; the transient marker keeps it
     * out of serialization.
     */
    @Transient
    var selectedTimeType: MutableState<ReportFilterTimeType> = mutableStateOf(ReportFilterTimeType.Today)
    @Transient
    val selectedTimeTypeCycleTimeDescription: MutableState<String> = mutableStateOf("")

    private var customStartTimeMillis: Long = 0
    private var customEndTimeMillis: Long = 0
    private var todayCycleTimeMillis: Long = 0
    /**
     * Both stay 0 until setReportCycleTime runs, so isInTodayCycleTime is true and today's
     * midnight is used.
     */
    private var gotReportSettingTimeMillis: Long = 0

    private fun calculateAndSetStartEndTime(timeType: ReportFilterTimeType, customStartTimeMillis: Long? = null, customEndTimeMillis: Long? = null) {
        val startEndTime = calculateStartEndTime(timeType, customStartTimeMillis, customEndTimeMillis)
        startTimeMillis = startEndTime.startTime
        endTimeMillis = startEndTime.endTime
    }

    /**
     * The range runs from beforeDays business days back up to 1 ms before the current business day
     * starts, so it never includes the current day; for example, 7 gives seven whole days.
     */
    private fun calculateBeforeTodayStartEndTime(beforeDays: Int): StartEndTimeModel {
        val todayCalendar = getToadyDateByCycleTime()
        todayCalendar.add(Calendar.DATE, -beforeDays)
        val startTimeMillis = todayCalendar.timeInMillis

        val todayEndCalendar = getToadyDateByCycleTime()
        todayEndCalendar.add(Calendar.MILLISECOND, -1)
        val endTimeMillis = todayEndCalendar.timeInMillis

        return StartEndTimeModel(startTimeMillis, endTimeMillis)
    }

    private fun calculateStartEndTime(timeType: ReportFilterTimeType, customStartTimeMillis: Long? = null, customEndTimeMillis: Long? = null): StartEndTimeModel {
        when (timeType) {
            ReportFilterTimeType.Today -> {
                val startTimeMillis = getToadyDateByCycleTime().timeInMillis
                val todayEndCalendar = getToadyDateByCycleTime()
                todayEndCalendar.add(Calendar.DATE, 1)
                todayEndCalendar.add(Calendar.MILLISECOND, -1)
                val endTimeMillis = todayEndCalendar.timeInMillis
                return StartEndTimeModel(startTimeMillis, endTimeMillis)
            }
            ReportFilterTimeType.Yesterday -> {
                return calculateBeforeTodayStartEndTime(1)
            }
            ReportFilterTimeType.Week -> {
                return calculateBeforeTodayStartEndTime(7)
            }
            ReportFilterTimeType.Month -> {
                return calculateBeforeTodayStartEndTime(30)
            }
            // Null custom values become 0, and the end is stretched to the last millisecond of the
            // chosen end day, that is one day minus 1 ms later.
            ReportFilterTimeType.Custom -> {
                val startTime = customStartTimeMillis ?: 0
                val endTime = customEndTimeMillis ?: 0
                val todayEndCalendar = Calendar.getInstance()
                todayEndCalendar.timeInMillis = endTime
                todayEndCalendar.add(Calendar.DATE, 1)
                todayEndCalendar.add(Calendar.MILLISECOND, -1)

                return StartEndTimeModel(startTime, todayEndCalendar.timeInMillis)
            }
        }
    }

    // 現在時間是否在本天的 cycle time 之中
    private fun isInTodayCycleTime(): Boolean {
        // Compares the moment the cycle time was set, not the current time, with that day's cycle
        // start.
        return gotReportSettingTimeMillis >= todayCycleTimeMillis
    }

    // 計算 x天前 開單起始日到 當下那天
    fun getBeforeDays(): Int {
        // Counts days from the current business day back to the range start, plus one when the
        // setting moment was before today's cycle; for example, Week before the cycle time gives
        // 8, and Custom gives 0 or 1.
        val isInTodayCycleTime = if (isInTodayCycleTime()) 1 else 0
        val baseMinusDays = 1 - isInTodayCycleTime
        val selectedTypeMinusDays = when (selectedTimeType.value) {
            ReportFilterTimeType.Today -> 0
            ReportFilterTimeType.Yesterday -> 1
            ReportFilterTimeType.Week -> 7
            ReportFilterTimeType.Month -> 30
            else -> {
                0
            }
        }

        return selectedTypeMinusDays + baseMinusDays
    }

    @SuppressLint("SimpleDateFormat")
    fun getCycleTimeDescription(timeType: ReportFilterTimeType, customStartTimeMillis: Long? = null, customEndTimeMillis: Long? = null, dateFormat: SimpleDateFormat = SimpleDateFormat("MM-dd HH:mm")): String {
        val startEndTime = calculateStartEndTime(timeType, customStartTimeMillis, customEndTimeMillis)
        // Label times are shifted by the cycle offset, and the end is moved forward 1 ms to the
        // next boundary, so with 06:00, Today reads "MM-dd 06:00~MM-dd 06:00" over consecutive
        // days.
        val startDateString = dateFormat.format(startEndTime.startTime + cycleTimeMillis)
        val endDateString = Calendar.getInstance().apply {
            timeInMillis = startEndTime.endTime
            add(Calendar.MILLISECOND, 1)
        }.timeInMillis.let {
            dateFormat.format(it + cycleTimeMillis)
        }

        return "$startDateString~$endDateString"
    }

    fun getDatePickerMaxDate(): Long {
        // The last allowed picker day is the business day before the current one.
        return getToadyDateByCycleTime().apply { add(Calendar.DATE, -1) }.timeInMillis
    }

    @SuppressLint("SimpleDateFormat")
    fun getToadyDateByCycleTime(): Calendar {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        // Before the cycle start the business day is still yesterday, so at 03:00 with a 06:00
        // cycle this returns yesterday's midnight.
        if (!isInTodayCycleTime()) calendar.add(Calendar.DATE, -1)

        return calendar
    }

    fun selectTimeType(timeType: ReportFilterTimeType, customStartTimeMillis: Long? = null, customEndTimeMillis: Long? = null) {
        selectedTimeType.value = timeType
        // Stored as 0 when null, so a later recompute from setReportCycleTime reuses the custom
        // range.
        this.customStartTimeMillis = customStartTimeMillis ?: 0
        this.customEndTimeMillis = customEndTimeMillis ?: 0

        calculateAndSetStartEndTime(timeType, customStartTimeMillis, customEndTimeMillis)
        updateSelectedTimeTypeCycleTimeDescription()
    }

    @SuppressLint("SimpleDateFormat")
    fun setReportCycleTime(cycleTime: String?) {
        // A blank or null cycle time falls back to midnight, giving an offset of 0.
        val usedCycleTime = if (cycleTime.isNullOrBlank()) "00:00" else cycleTime

        gotReportSettingTimeMillis = System.currentTimeMillis()
        val nowDateString = SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().time)
        val nowDateTimeMillis = TimeUtils.string2Millis(nowDateString, "yyyy-MM-dd")
        todayCycleTimeMillis = TimeUtils.string2Millis("$nowDateString $usedCycleTime", "yyyy-MM-dd HH:mm")
        // The offset is found by parsing today's date with and without the cycle time in the
        // default time zone.
        cycleTimeMillis = todayCycleTimeMillis - nowDateTimeMillis

        // Recomputed because the business day and the offset may have changed.
        calculateAndSetStartEndTime(selectedTimeType.value, customStartTimeMillis, customEndTimeMillis)
        updateSelectedTimeTypeCycleTimeDescription()
    }

    @SuppressLint("SimpleDateFormat")
    open fun updateSelectedTimeTypeCycleTimeDescription() {
        selectedTimeTypeCycleTimeDescription.value = getCycleTimeDescription(selectedTimeType.value, customStartTimeMillis, customEndTimeMillis)
    }
}
