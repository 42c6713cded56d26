/*
 * Holds one title and content text pair as an immutable value.
 */
package com.fensaren.phone_report.main_report.model

data class ReportTipsModel(
    val title:String,
    val content:String
)
