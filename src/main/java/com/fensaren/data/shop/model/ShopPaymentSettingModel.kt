/*
 * Holds a shop's payment configuration and defines the string codes for payment options.
 * ShopPaymentSettingModel has no logic. It only groups sub-settings for pay channels, rounding,
 * currency, special discounts, package fee, service fee, tax, dual price and tips. The top-level
 * constants are plain strings for payment methods, pay channels and their methods, pay types,
 * discount types and rounding options.
 */
package com.fensaren.data.shop.model

/**
 * Every field is nullable, so readers must null-check each section. The first three fields have no
 * default and must be passed, possibly as null, while the rest can be omitted and become null.
 */
data class ShopPaymentSettingModel(
    //商户：支付渠道配置
    val pay_channel_list: List<PhonePayChannelListModel>?,
    val rounding_setting: RoundingSettingModel?,
    val currency_setting: CurrencySettingModel?,

    val special_discount_setting_list: List<SpecialDiscountSettingModel>? = null,
    val package_fee: PackageFeeModel? = null,
    val service_fee: PaymentServiceFeeModel? = null,
    val tax_setting: TaxSettingModel? = null,
    val dual_price: DualPriceModel? = null,
    val tips: TipsSettingModel? = null
)

const val payment_method_online = "online"
const val payment_method_offline = "offline"

// 支付方式（pay_channel），分为现金和 o 单两种，现金方式下对应 cash，即现金支付；o 单支持下列多种
const val pay_channel_enum_cash = "cash"
const val pay_channel_enum_ezetap = "ezetap" //Ezetap 的 o 单
const val pay_channel_enum_pax = "payments_hub" //Pax 的 o 单
const val pay_channel_bankcard_pax = "pax_si" //Pax 的刷卡下单
const val pay_channel_enum_rm = "rm"
const val pay_channel_enum_adyen = "adyen" //Adyen 的 o 单
/**
 * This is kept separate from "adyen": the two strings are unequal, so a match on one channel never
 * matches the other.
 */
const val pay_channel_enum_ady = "ady"
const val pay_channel_enum_dejavoo = "ipos_pays" //Dejavoo 的 o 单
const val pay_channel_enum_stripe = "stripe"
const val pay_channel_enum_dime = "dime"
const val pay_channel_enum_ghl = "ghl"

//Stripe 支付的具体支付方式（pay_channel_method）枚举如下：
const val pay_channel_method_enum_stripe_connect = "connect" //连接 Stripe
const val pay_channel_method_enum_stripe_tap_to_pay = "tap_to_pay" //调用 Stripe Tap To Pay 功能

const val special_discount_type_percent = "special_discount_percent"
const val special_discount_type_amount = "special_discount_amount"

//刷卡设备的方式：
const val pay_channel_method_enum_pos = "pos"
const val pay_channel_method_enum_ecr = "ecr"

//下单方式：
const val pay_channel_method_enum_terminal_card = "terminal_card"
const val pay_channel_method_enum_terminal_wallet = "terminal_wallet"
const val pay_channel_method_enum_quick_pay = "quick_pay"

const val pay_channel_method_enum_h2h = "h2h"
const val pay_channel_method_enum_2pos = "2pos"

const val pay_channel_method_enum_spin = "spin"

//支付方式（pay_type）取值：
const val pay_type_card_payment = "card_payment"
const val pay_type_scan_code = "scan_code"
const val pay_type_pay_at_cashier = "pay_at_cashier"

/**
 * These are digit-position codes for rounding; per its comment, "percentile" names the hundredths
 * place, not a percentage.
 */
const val units = "units" //个位
const val tenths = "tenths" //十分位
const val tens = "tens" //十位
const val percentile = "percentile" //百分位
const val hundreds = "hundreds" //百位
const val thousands = "thousands" //千位

const val five_percent = "five_percent" //5%
const val five_hundred = "five_hundred" //500

const val ruleCeil = "ceil" //向上取整
const val ruleFloor = "floor" //向下取整
const val ruleRound = "round" //四舍五入
