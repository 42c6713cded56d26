/*
 * Fetches the shop's payment setting with a forced refresh and applies it to the checkout view
 * model. It stores the setting, configures price formatting from the currency setting, toggles
 * dual pricing and rebuilds the tip ratios. It then appends pay channels chosen by the kiosk
 * theme's payment setting. A null fetch result returns before any state changes. tipRatios is
 * cleared before it is refilled, but payChannelList is only appended to, so each call adds more
 * entries.
 */
package com.fensaren.phone_checkout.checkout.view_model

import com.fensaren.data.user.model.User
import com.fensaren.project_common.utils.PriceFormatter
import com.fensaren.data.shop.model.PhonePayChannelListModel
import cache.CacheRefresher
import kiosk.theme.KioskThemeManager

suspend fun CheckoutViewModel.applyShopSettings(currentUser: User) {
    val shopConfig = CacheRefresher.fetchPaymentSetting(shopRepository, forceRefresh = true, shopId = currentUser.shopId) ?: return
    setShopPaymentSetting(shopConfig)
    // Each separator is the first character of its configured string, and an empty string yields
    // null.
    shopConfig.currency_setting?.let { currencySetting ->
        PriceFormatter.configure(
            currencyCode = currencySetting.currency,
            decimalSeparator = currencySetting.decimal_separator.toCharArray().firstOrNull(),
            groupingSeparator = currencySetting.thousand_separator.toCharArray().firstOrNull(),
            decimalPlaces = currencySetting.decimal_places,
        )
    }
    // Dual pricing is on only when enable is exactly true, so a missing dual_price block turns it
    // off.
    updateDualPrice(enabled = shopConfig.dual_price?.enable == true)
    // Clearing first means disabled or missing tips leave the list empty.
    tipRatios.clear()
    val tips = shopConfig.tips
    // For example, a ratio of " " with value "15" keeps "15", while a ratio of "abc" is dropped.
    if (tips?.enable == true) {
        // Keeps the ratio text (falling back to value) only when it parses as a number
        tipRatios.addAll(tips.ratios?.mapNotNull { (it.ratio?.takeIf { ratio -> ratio.isNotBlank() } ?: it.value ?: "").takeIf { ratio -> ratio.toDoubleOrNull() != null } } ?: emptyList())
    }
    // With no theme payment setting, no channels are added.
    val paymentSetting = KioskThemeManager.setting?.payment_setting
    if (paymentSetting != null) {
        val scanCodeMethod = paymentSetting.scan_code_method
        if (!scanCodeMethod.isNullOrBlank()) {
            // The shop channel is matched on both platform and method only to copy dual_price_type
            // and sub_charge. If nothing matches, the channel is still added as open, with those
            // fields null.
            val payChannel = shopConfig.pay_channel_list?.find { it.enum == paymentSetting.scan_code_platform && it.method_enum == paymentSetting.scan_code_method }
            payChannelList.add(
                PhonePayChannelListModel(
                    is_open = true,
                    name = scanCodeMethod,
                    enum = paymentSetting.scan_code_platform,
                    method_enum = paymentSetting.scan_code_method,
                    dual_price_type = payChannel?.dual_price_type,
                    sub_charge = payChannel?.sub_charge,
                ),
            )
        }
        val bankCardMethod = paymentSetting.bank_card_method
        if (!bankCardMethod.isNullOrBlank()) {
            // Same lookup as for scan code, and isDebitEnabled is also copied, defaulting to false
            // when nothing matches.
            val payChannel = shopConfig.pay_channel_list?.find { it.enum == paymentSetting.bank_card_platform && it.method_enum == paymentSetting.bank_card_method }
            payChannelList.add(
                PhonePayChannelListModel(
                    is_open = true,
                    name = bankCardMethod,
                    enum = paymentSetting.bank_card_platform,
                    method_enum = paymentSetting.bank_card_method,
                    dual_price_type = payChannel?.dual_price_type,
                    sub_charge = payChannel?.sub_charge,
                    isDebitEnabled = payChannel?.isDebitEnabled == true,
                ),
            )
        }
    }
}
