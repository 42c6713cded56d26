/*
 * Holds a view model and a Stripe reader; invoking it passes that reader to the model's
 * connectOrReconnectReader.
 */
package app.selftest

import com.fensaren.phone_app.hardware_self_test.view_model.HardwareSelfTestViewModel
import com.stripe.stripeterminal.external.models.Reader

class DisconnectReaderAction(
    private val model: HardwareSelfTestViewModel,
    private val reader: Reader
) : () -> Unit {
    override fun invoke() {
        model.connectOrReconnectReader(reader)
    }
}
