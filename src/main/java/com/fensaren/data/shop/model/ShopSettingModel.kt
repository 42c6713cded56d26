/*
 * Bundles the services a shop offers, its settings and its social accounts, and defines the string
 * values that services, serving methods and printer types are compared against.
 */
package com.fensaren.data.shop.model

data class ShopSettingModel(
    val provide_services: List<String>?,
    val setting: ShopSettingInfoModel?,
    val social_account: List<SocialAccountModel>?
)

const val service_method_eat_first_pay_later = "eat_first_pay_later"

const val service_method_pay_first_eat_later = "pay_first_eat_later"

/**
 * The dine-in value is table_qr_code; isOpenDineIn checks provide_services for exactly this
 * string.
 */
const val services_type_dine_in = "table_qr_code"

const val services_type_package = "package"

const val setting_service_type_pos = "pos"

const val setting_service_type_e_menu = "e_menu"

const val shop_printer_type_bluetooth = "bluetooth"

const val shop_printer_type_cloud = "cloud"
