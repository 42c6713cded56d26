/*
 * Holds one shop's id and name, both empty strings by default.
 */
package com.fensaren.data.trial.model

data class TrialStoreShopModel(
    var shop_id: String = "",
    var shop_name: String = ""
)
