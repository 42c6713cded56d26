/*
 * Holds template data; shop_type has no default, so every construction must pass it.
 */
package com.fensaren.data.trial.model

data class TrialStoreTemplateModel(
    var language: String = "",
    var preview_img: String = "",
    var shop_type: String
)
