package app.selftest

import android.app.Activity
import app.navigation.PhoneOrderNavigator
import com.fensaren.phone_app.hardware_self_test.view_model.HardwareSelfTestViewModel

class FinishOrExitAction(
    private val model: HardwareSelfTestViewModel,
    private val activity: Activity
) : () -> Unit {
    override fun invoke() {
        // With a shop id, opens order placement from payment and reloads printers; otherwise
        // closes this activity.
        if(model.hasShopId()) {
            PhoneOrderNavigator.navigateToPlaceOrder(
                fromPayment = true,
                reloadPrinters = true
            )
        }
        else {
            activity.finish()
        }
    }
}
