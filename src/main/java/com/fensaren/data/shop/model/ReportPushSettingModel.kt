/*
 * Report push settings: mutable, nullable email and push rule strings that default to empty.
 */
package com.fensaren.data.shop.model

data class ReportPushSettingModel(
    var email: String? = "",
    var push_rule: String? = ""
)
