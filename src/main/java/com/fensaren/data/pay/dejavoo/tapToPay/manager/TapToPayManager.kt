package com.fensaren.data.pay.dejavoo.tapToPay.manager

import android.app.Activity
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.shop.repository.ShopRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import standin.taptopay.DejavooTapToPay
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs Dejavoo Tap to Pay sales on this device's NFC reader for one terminal (TPN) and merchant.
 * Only one sale runs at a time; a sale with no answer within [SALE_TIMEOUT_MS] ends as timed out,
 * unless it is approved when the answer comes at last.
 * The listener hears the sale JSON or one of the error texts below.
 */
class TapToPayManager private constructor(
    val tpn: String,
    val merchantCode: String,
    private val shopRepository: ShopRepository,
) {
    interface TransactionListener {
        fun onSuccess(saleJson: JSONObject?)
        fun onError(errorMessage: String)
    }

    private val inProgress = AtomicBoolean(false)

    fun sale(
        activity: Activity,
        scope: CoroutineScope,
        amount: String,
        paxEcrPayingModel: PaxEcrPayingModel,
        callback: TransactionListener,
    ) {
        if (!inProgress.compareAndSet(false, true)) {
            callback.onError(ERROR_IN_PROGRESS)
            return
        }
        scope.launch {
            try {
                val call = async(Dispatchers.IO) {
                    runCatching {
                        DejavooTapToPay.sale(activity, tpn, merchantCode, amount, paxEcrPayingModel.requestEcrReferenceNumber)
                    }
                }
                val result = withTimeoutOrNull(SALE_TIMEOUT_MS) {
                    call.await()
                } ?: call.await().takeIf { it.isSuccess }
                when {
                    result == null -> callback.onError(ERROR_TIMED_OUT)
                    result.isSuccess -> callback.onSuccess(result.getOrNull())
                    else -> callback.onError(result.exceptionOrNull()?.message ?: "Tap to Pay transaction failed")
                }
            } finally {
                inProgress.set(false)
            }
        }
    }

    companion object {
        const val ERROR_IN_PROGRESS = "Tap to Pay transaction is in progress"
        const val ERROR_TIMED_OUT = "Tap to Pay transaction timed out"
        const val SALE_TIMEOUT_MS = 120_000L

        @Volatile
        private var instance: TapToPayManager? = null

        /** The manager of this TPN and merchant; another pair replaces the previous one. */
        @Synchronized
        fun getInstance(
            tapToPayTpn: String,
            tapToPayMerchantCode: String,
            shopRepository: ShopRepository,
        ): TapToPayManager {
            val current = instance
            if (current != null && current.tpn == tapToPayTpn && current.merchantCode == tapToPayMerchantCode) {
                return current
            }
            return TapToPayManager(tapToPayTpn, tapToPayMerchantCode, shopRepository).also { instance = it }
        }
    }
}
