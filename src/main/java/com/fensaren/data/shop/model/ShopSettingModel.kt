package com.fensaren.data.shop.model

/**
 * A null provide_services makes both isOpenDineIn checks return false.
 */
data class ShopSettingModel(
    val provide_services: List<String>?,
    val setting: ShopSettingInfoModel?,
    val social_account: List<SocialAccountModel>?
)
