/*
 * Read-only pair of rounding rule and unit; both have no default, so callers must supply them.
 */
package com.fensaren.data.shop.model

data class RoundingSettingModel(
    val rule: String,
    val unit: String
)
