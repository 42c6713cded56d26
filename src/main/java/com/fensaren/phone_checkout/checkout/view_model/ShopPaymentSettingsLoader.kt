/*
 * Loads a shop's payment settings and copies them into CheckoutViewModel state: currency
 * formatting, the dual-price flag, tip ratios and the pay channels set on the kiosk. Scan-code and
 * bank-card channels come from the kiosk setting. Each takes its surcharge and dual-price type
 * from the matching entry in the shop's channel list.
 */
package com.fensaren.phone_checkout.checkout.view_model

import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.data.user.model.User
import com.fensaren.project_common.utils.PriceFormatter

import kiosk.theme.KioskThemeManager
import cache.CacheRefresher

suspend fun CheckoutViewModel.loadShopPaymentSettings(user: User) {
    // When no setting is loaded, it returns before any state changes, so earlier values stay in
    // place.
    val paymentSetting = CacheRefresher.fetchPaymentSetting(shopRepository, forceRefresh = false, shopId = user.shopId) ?: return
    setShopPaymentSetting(paymentSetting)
    paymentSetting.currency_setting?.apply {
        // Only the first character of each separator string is used; an empty string passes null.
        PriceFormatter.configure(
            currencyCode = currency,
            decimalSeparator = decimal_separator.toCharArray().firstOrNull(),
            groupingSeparator = thousand_separator.toCharArray().firstOrNull(),
            decimalPlaces = decimal_places
        )
    }
    updateDualPrice(enabled = paymentSetting.dual_price?.enable ?: false)
    // The list is cleared first so tips from an earlier load do not remain, and it stays empty
    // when tips are disabled.
    tipRatios.clear()
    paymentSetting.tips?.takeIf { it.enable }?.let { tips ->
        tipRatios.addAll(
            tips.ratios?.mapNotNull { ratio ->
                val text = (ratio.ratio?.takeIf { it.isNotBlank() } ?: ratio.value ?: "")
                // A non-blank ratio is preferred over value. Text that does not parse as a number,
                // such as "10%", is dropped, while "10" or "12.5" is kept.
                text.takeIf { it.toDoubleOrNull() != null }
            }.orEmpty()
        )
    }

    KioskThemeManager.setting?.payment_setting?.let { payment ->
        payment.scan_code_method?.takeIf { it.isNotBlank() }?.let { method ->
            val payChannel = paymentSetting.pay_channel_list?.firstOrNull {
                // Both platform and method must match. With no match, the surcharge and dual-price
                // type stay null.
                it.enum == payment.scan_code_platform && it.method_enum == payment.scan_code_method
            }
            payChannelList.add(
                PhonePayChannelListModel(
                    is_open = true,
                    name = method,
                    enum = payment.scan_code_platform,
                    method_enum = payment.scan_code_method,
                    sub_charge = payChannel?.sub_charge,
                    dual_price_type = payChannel?.dual_price_type,
                )
            )
        }

        payment.bank_card_method?.takeIf { it.isNotBlank() }?.let { method ->
            // Falls back to any channel on the same platform
            val payChannel = paymentSetting.pay_channel_list?.firstOrNull {
                it.enum == payment.bank_card_platform && it.method_enum == payment.bank_card_method
            } ?: paymentSetting.pay_channel_list?.firstOrNull {
                it.enum == payment.bank_card_platform
            }
            // Unlike the scan-code entry, this one carries debit support over, and it defaults to
            // false when no channel matches.
            payChannelList.add(
                PhonePayChannelListModel(
                    is_open = true,
                    name = method,
                    enum = payment.bank_card_platform,
                    method_enum = payment.bank_card_method,
                    sub_charge = payChannel?.sub_charge,
                    dual_price_type = payChannel?.dual_price_type,
                    isDebitEnabled = payChannel?.isDebitEnabled ?: false,
                )
            )
        }
    }
}
