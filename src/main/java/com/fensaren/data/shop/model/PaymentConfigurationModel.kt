/*
 * Gathers a shop's payment configuration as Gson maps it from snake_case JSON keys. Each
 * constructor parameter has a default: an empty list, zero, an empty string, a fresh settings
 * object or null. An extension function builds a copy of one additional-cost entry.
 */
package com.fensaren.data.shop.model

import com.google.gson.annotations.SerializedName

/**
 * currency_setting is the only var, so it alone can be reassigned after construction.
 */
data class PaymentConfigurationModel(
    @SerializedName("additional_costs_list")
    val additionalCostsList: List<AdditionalCostsListModel>? = arrayListOf(),
    val currency: String = "",
    @SerializedName("decimal_places")
    val decimalPlaces: Int = 0,
    @SerializedName("decimal_separator")
    val decimalSeparator: String = "",
    @SerializedName("pay_channel_list")
    val payChannelList: List<PayChannelListModel> = arrayListOf(),
    @SerializedName("payment_method")
    val paymentMethod : List<String> = emptyList(),
    @SerializedName("qr_code_channel_list")
    val qrCodeChannelList: List<QRCodeChannelModel> = emptyList(),
    @SerializedName("rounding_setting")
    val roundingSetting: RoundingSetting = RoundingSetting(),
    var currency_setting: PaymentCurrencySettingModel = PaymentCurrencySettingModel(),
    val special_discount_setting_list: List<SpecialDiscountSettingModel>? = null,
    val package_fee: PackageFeeModel? = null,
    val service_fee: PaymentServiceFeeModel? = null,
    val tax_setting: TaxSettingModel? = null,
    )

/**
 * map always yields a new list, so changing the copy's orderTypes container leaves the source's
 * list untouched, while the elements and the other fields are passed through as they are.
 */
fun AdditionalCostsListModel.copyAdditionalCostsModel() : AdditionalCostsListModel = AdditionalCostsListModel(
    name = name,
    value = value,
    orderTypes = orderTypes.map {
        it
    },
    takenType = takenType
)
