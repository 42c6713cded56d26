/*
 * Carries one report entry's display data; the value may be absent, while the ratio, kind and
 * color are always required.
 */
package com.fensaren.phone_report.main_report.model

import androidx.compose.ui.graphics.Color

data class AmountOrderPercentReportInfoModel(
    val title: String,
    val value: Number? = null,
    val ratio: Double ,
    val infoType: AmountOrderPercentReportInfoType,
    val color: Color,
)
