/*
 * Helpers on a possibly null phone order detail. getPayingInfoModel parses the payingInfo JSON
 * string into a PaxEcrPayingModel, and isPayingOrder is true only when that parse yields a model.
 * getPayment and isFeeV2 read the payment and fare version.
 */
package com.fensaren.data.order.model.ext

import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.order.model.detail.OnAndOfflinePayment
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel

fun PhoneParentOrderDetailModel?.getPayingInfoModel(): PaxEcrPayingModel? {
    return try {
        val payingInfo = this?.payingInfo ?: ""
        if (payingInfo.isNotEmpty()) {
            GsonUtils.fromJson(
                this?.payingInfo ?: "",
                PaxEcrPayingModel::class.java
            )
        } else {
            null
        }
    } catch (e: Exception) {
        // Malformed JSON yields null instead of an exception, so isPayingOrder treats the order as
        // not paying.
        null
    }
}

fun PhoneParentOrderDetailModel?.getPayment(): OnAndOfflinePayment? {
    if (this == null) {
        return null
    }

    return if (this.payment?.payment_method == "online") {
        this.payment?.online_payment
    } else {
        this.payment?.offline_payment
    }
}

fun PhoneParentOrderDetailModel?.isFeeV2(): Boolean {
    return this?.fare?.version == "v2"
}

fun PhoneParentOrderDetailModel?.isPayingOrder(): Boolean {
    return this.getPayingInfoModel() != null
}
