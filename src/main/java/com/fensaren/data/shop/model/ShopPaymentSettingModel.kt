package com.fensaren.data.shop.model

/**
 * The first three fields must be passed, even as null; the rest default to null.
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
