/*
 * Holds a kiosk's payment options for paying at the cashier, by bank card or by scan code.
 */
package com.fensaren.data.shop.model

data class KioskSettingPaymentSettingModel(
    val accept_pay_at_cashier: Boolean?,
    var bank_card_platform: String?,
    var bank_card_method: String?,
    val bank_card_payment_picture: String?,
    val scan_code_platform: String?,
    val scan_code_method: String?,
    val scan_code_payment_picture: String?,
)
