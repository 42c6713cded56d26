/*
 * Defines platform string codes and extension checks that classify a kiosk payment setting by
 * bank_card_platform and, for most checks, also bank_card_method. canAddPoser combines the
 * terminal-style checks and also accepts a null setting.
 */
package com.fensaren.data.shop.model

import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.OrderSetting
import ext.isTrue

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
    val order_type_list: List<String>? = null,
    val home_page_bg_image: String? = null,
)

const val kiosk_setting_bank_card_payment_stripe = "stripe"

const val kiosk_setting_bank_card_payment_ezetap = "ezetap"

const val kiosk_setting_bank_card_payment_payments_hub = "payments_hub"

/**
 *  GHL支付
 */
const val kiosk_setting_bank_card_payment_ghl = "ghl"

/**
 * 扫码支付，支持GHL和Razer
 */
const val kiosk_setting_scan_code_payment_ghl = "ghl"
const val kiosk_setting_scan_code_payment_razer = "razer"


/**
 * Each result goes through isTrue because the safe call makes it nullable on a null receiver.
 * isStripeConnectPay is left out, so that platform counts here only with the pos method.
 */
fun KioskSettingPaymentSettingModel?.canAddPoser(): Boolean {
    return this?.isPaxBankCardPay().isTrue()
            || this?.isAdyPay().isTrue()
            || this?.isDejavooSpinPay().isTrue()
            || this?.isDimePosPay().isTrue()
            || this?.isStripePosPay().isTrue()
            || this?.isAdyenPosPay().isTrue()
            || this?.isRMTerminalCardPay().isTrue()
            || this?.isGHLEcrPay().isTrue()
            || this?.isWalLeePay().isTrue()
}


fun KioskSettingPaymentSettingModel.isPaxBankCardPay(): Boolean {
    // Compares against the shared constant, so changing that constant changes this check too.
    return this.bank_card_platform == kiosk_setting_bank_card_payment_payments_hub
}

fun KioskSettingPaymentSettingModel.isStripeConnectPay(): Boolean {
    return this.bank_card_platform == kiosk_setting_bank_card_payment_stripe
}

fun KioskSettingPaymentSettingModel.isAdyPay(): Boolean {
    return this.bank_card_platform == "ady"
}

fun KioskSettingPaymentSettingModel.isDejavooSpinPay(): Boolean {
    // Both fields must match, so the right platform with an empty or different method returns
    // false.
    return this.bank_card_platform == "ipos_pays" && this.bank_card_method == "spin"
}

fun KioskSettingPaymentSettingModel.isDimePosPay(): Boolean {
    return this.bank_card_platform == "dime" && this.bank_card_method == "pos"
}

fun KioskSettingPaymentSettingModel.isStripePosPay(): Boolean {
    return this.bank_card_platform == "stripe" && this.bank_card_method == "pos"
}

fun KioskSettingPaymentSettingModel.isAdyenPosPay(): Boolean {
    return this.bank_card_platform == "adyen" && this.bank_card_method == "pos"
}

fun KioskSettingPaymentSettingModel.isRMTerminalCardPay(): Boolean {
    return this.bank_card_platform == "rm" && this.bank_card_method == "terminal_card"
}

//GHL ECR
fun KioskSettingPaymentSettingModel.isGHLEcrPay(): Boolean {
    return this.bank_card_platform == "ghl" && this.bank_card_method == "ecr"
}

//wallee
fun KioskSettingPaymentSettingModel.isWalLeePay(): Boolean {
    // Matches on the platform alone, whatever bank_card_method holds.
    return this.bank_card_platform == "2pos"
}
