/*
 * For any result, success or failure, it launches a fire-and-forget coroutine on the IO
 * dispatcher. That coroutine emits a fixed EventModel to whatever
 * BaseActivity.IdleTimerHandler.getIdleEvents() returns. The result itself is ignored, and each
 * call creates a new scope.
 */
package app.checkout.tip

import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.ui.base.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object LaunchEmitAction : (Result<Any?>) -> Unit {
    override fun invoke(result: Result<Any?>) {
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            EmitEventSuspend.emit()
        }
    }

    object EmitEventSuspend {
        suspend fun emit() {
            BaseActivity.IdleTimerHandler.getIdleEvents().emit(
                EventModel(
                    "4097",
                    true
                )
            )
        }
    }
}
