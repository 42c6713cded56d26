/*
 * Holds four boolean flags; an instance built without arguments has every flag false.
 */
package com.fensaren.data.shop.model

data class FeatureMenuSettingModel(
    val multi_language_menu: Boolean = false,
    val multi_style_menu: Boolean = false,
    val extra_needing: Boolean = false,
    val extra_options: Boolean = false
)
