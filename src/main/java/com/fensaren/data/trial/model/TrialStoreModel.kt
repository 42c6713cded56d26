/*
 * Pairs an actual company and its shops with an experience company and its shops. Strings default
 * to empty, while the shop lists and the remaining time default to null.
 */
package com.fensaren.data.trial.model

data class TrialStoreModel(
    var actual_company_id: String = "",
    var actual_shop_list: List<TrialStoreShopModel>? = null,
    var actual_shop_source: String = "",
    var experience_company_id: String = "",
    var experience_remain_time: Long? = null,
    var experience_shop_list: List<TrialStoreShopModel>? = null,
    var experience_shop_source: String = "",
    var status: String = ""
)
