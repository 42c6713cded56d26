package app.selftest

import android.app.Activity
import app.navigation.PhoneOrderNavigator
import com.fensaren.phone_app.hardware_self_test.view_model.HardwareSelfTestViewModel

class FinishOrExitAction(
    private val model: HardwareSelfTestViewModel,
    private val activity: Activity
) : () -> Unit {
    override fun invoke() {
        // With a shop id, opens order placement with the order-type choice shown; otherwise
        // closes this activity.
        if(model.hasShopId()) {
            PhoneOrderNavigator.navigateToPlaceOrder(
                initShowOrderTypeSelect = true,
                skipOrderTypeSelectIfSingle = true
            )
        }
        else {
            activity.finish()
        }
    }
}
