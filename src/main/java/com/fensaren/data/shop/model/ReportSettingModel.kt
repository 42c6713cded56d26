/*
 * Report settings: a cycle time, a flag for whether it may change, and optional nested push
 * settings.
 */
package com.fensaren.data.shop.model

data class ReportSettingModel(
    var cycle_time: String? = "",
    var cycle_time_modifiable: Boolean = false,
    var push_setting: ReportPushSettingModel? = null
)
