/*
 * Pairs a start time and an end time as two Long values.
 */
package com.fensaren.phone_report.main_report.model

class StartEndTimeModel(val startTime: Long, val endTime: Long)
