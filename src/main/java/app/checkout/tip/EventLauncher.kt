/*
 * Result callback that ignores its result and, on a new IO coroutine scope, emits
 * EventModel("4097", true) into BaseActivity's idle-event flow.
 */
package app.checkout.tip

import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.ui.base.BaseActivity


import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object EventLauncher : Lambda<Unit>(1), (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            BaseActivity.IdleTimerHandler.getIdleEvents().emit(EventModel("4097", true))
        }
    }
}
