package app.checkout.tip

import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.ui.base.BaseActivity

import coroutines.CoroutineDispatchers
import coroutines.launchTask
import coroutines.newJob

import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.CoroutineScope

object EventLauncher : Lambda<Unit>(1), (Result<Unit>) -> Unit {
    /**
     * The result is ignored. Success and failure both emit the same idle event, each call in a
     * newly created scope.
     */
    override fun invoke(result: Result<Unit>) {
        CoroutineScope(newJob() + CoroutineDispatchers.dispatcher()).launchTask {
            BaseActivity.IdleTimerHandler.getIdleEvents().emit(EventModel("4097", true))
        }
    }
}
