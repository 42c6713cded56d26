package app.selftest

import android.content.Context
import com.fensaren.phone_app.hardware_self_test.view_model.HardwareSelfTestViewModel

class RunSelfTestAction(
    private val model: HardwareSelfTestViewModel,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Reinitialises the terminal with the given context, pulling its remote config again.
        model.initTerminal(context, isGetRemoteConfig = true)
    }
}
