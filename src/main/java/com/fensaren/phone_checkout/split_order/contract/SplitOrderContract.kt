/*
 * Starts SplitOrderActivity with an order ID and temporaryCharge as extras, and turns the returned
 * intent's serialized split result back into a model, or null when it is absent or of another
 * type.
 */
package com.fensaren.phone_checkout.split_order.contract

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.activity.result.contract.ActivityResultContract
import com.fensaren.phone_checkout.split_order.activity.SplitOrderActivity
import com.fensaren.phone_checkout.split_order.model.SplitOrderResultModel

class SplitOrderContract : ActivityResultContract<String, SplitOrderResultModel?>() {
    /**
     * Read when the intent is built, so set it before launching; 0 matches the activity's own
     * fallback.
     */
    var temporaryCharge = 0L
    override fun createIntent(context: Context, input: String): Intent {
        return Intent(context, SplitOrderActivity::class.java)
            .putExtra("order_id", input)
            .putExtra("temporary_charge", temporaryCharge)
    }

    @Suppress("DEPRECATION")
    override fun parseResult(resultCode: Int, intent: Intent?): SplitOrderResultModel? {
        // The typed lookup needs API 33; older versions cast the untyped extra instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent?.getSerializableExtra(
                "split_order",
                SplitOrderResultModel::class.java
            )
        } else {
            intent?.getSerializableExtra("split_order")
                .run { this as? SplitOrderResultModel }
        }
    }
}
