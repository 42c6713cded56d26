/*
 * Holds one card payment request to a PAX terminal over ECR, with the order and checkout ids, the
 * requested amounts, the card details and the target device's serial, name, IP and port. The retry
 * flag and the response result are marked @Transient, so their JVM fields are transient and are
 * skipped by any serializer that honors that modifier.
 */
package com.fensaren.data.pay.pax_si.model

data class PaxEcrPayingModel(
    @Transient var isRetryPay: Boolean = false,
    var orderId: String = "",
    var checkoutRecordId: String = "",
    var requestEcrReferenceNumber: String = "",
    var requestTransactionAmount: Long = 0,
    var requestTipAmount: Long = 0,
    var currency: String = "",
    var cardNumber: String = "",
    var expDate: String = "",
    var cvv: String = "",
    var zipCode: String = "",
    var address: String = "",
    var deviceSn: String = "",
    var deviceName: String = "",
    var deviceIp: String = "",
    var devicePort: String = "",
    val payChannel: String? = "",
    val paySubChannel: String? = "",
    @Transient var result: PaxSiPayResponseModel? = null
)
/**
 * Checks only the reference number, so a model with amounts or card data but an empty reference
 * number, or a default instance, counts as empty.
 */
fun PaxEcrPayingModel.isNotEmpty(): Boolean {
    return this.requestEcrReferenceNumber.isNotEmpty()
}
