/*
 * Derives a payment channel key and a display label from a pay channel model, preferring its enum
 * and falling back to name when enum is null, empty or unmatched, and adds null-safe checks for
 * two enum values.
 */
package com.fensaren.phone_common.checkout.model

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.shop.model.PhonePayChannelListModel
import com.fensaren.phone_common.R

fun PhonePayChannelListModel.getPaymentChannel(): String {
    if (!this.enum.isNullOrEmpty()) {
        return this.enum!!
    }
    return this.name
}

fun PhonePayChannelListModel.getPaymentName(): String {
    this.enum?.apply {
        return when (this) {
            "ezetap", "ghl" -> {
                // For ezetap and ghl, only method_enum "h2h" gives the e-wallet QR label; any
                // other value, null included, gives the card label.
                if (method_enum == "h2h") {
                    StringUtils.getString(R.string.ghl_pay_e_wallet_qr)
                } else {
                    StringUtils.getString(R.string.ghl_pay_credit_debit_card)
                }
            }
            "cash" -> {
                StringUtils.getString(R.string.print_cash)
            }
            else -> {
                this@getPaymentName.name
            }
        }
    }
    return this.name

}


fun PhonePayChannelListModel?.isEzetapPay(): Boolean {
    return this?.enum == "ezetap"
}

fun PhonePayChannelListModel?.isGhlPay(): Boolean {
    return this?.enum == "ghl"
}
