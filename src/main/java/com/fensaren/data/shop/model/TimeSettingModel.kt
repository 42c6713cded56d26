/*
 * Pairs a start and an end time, each kept as a nullable string.
 */
package com.fensaren.data.shop.model

data class TimeSettingModel(
    val start_time: String?,
    val end_time: String?
)
