/*
 * No-argument action that asks the checkout view model to cancel the kiosk order and finishes the
 * activity only when cancelKioskOrder invokes its completion callback.
 */
package app.checkout.tip

import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel

import kotlin.jvm.internal.Lambda

class ModelFinishAction(
    private val model: CheckoutViewModel,
    private val activity: CheckoutActivity
) : Lambda<Unit>(0), Function0<Unit> {
    public override fun invoke() {
        this.model.cancelKioskOrder {
            activity.finish()
        }
    }
}
