package com.fensaren.data.shop.model

import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.OrderSetting

/**
 * The kiosk's own settings for a shop: theme colour ("#RRGGBB"), the images of the menu header
 * and of the ad screen, receipt settings, the shop's service type and which payments the kiosk
 * offers.
 */
data class KioskSettingModel(
    val theme_color: String? = null,
    val menu_page_top_image: String? = null,
    val ad_page_images: List<String>? = null,
    val order_setting_list: List<OrderSetting>? = null,
    val kitchen_setting_list: List<KitchenSetting>? = null,
    val service_type: String? = null,
    val payment_setting: KioskSettingPaymentSettingModel? = null,
)
