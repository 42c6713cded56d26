package shell

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fensaren.data.manage.repository.CallServiceRepository
import com.fensaren.data.manage.request.CallServiceApi
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.user.request.UserApi
import com.fensaren.phone_common.R
import com.fensaren.phone_common.manage.call_service_notification.view_model.CallServiceNotificationViewModel
import com.fensaren.phone_common.model.EventModel
import com.fensaren.phone_common.order.model.CallServiceEventModel
import com.fensaren.phone_common.order.model.call_service_event_new
import data.Backend
import event.EventBus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 53: a table calls a waiter; the overlay names the table and "Handled" closes the call on the backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallWaiterJobTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Before
    fun setUp() = Backend.start()

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun callFromTableA2IsShownAndHandled() {
        val users = UserRepository(rule.activity, Backend.api(UserApi::class.java))
        // Stores the login reply's user before signIn. data!! throws when the login returns no
        // data, so the test fails here.
        runBlocking { users.saveUser(Backend.login("123456").data!!) }
        Backend.signIn()
        val calls = CallServiceRepository(Backend.api(CallServiceApi::class.java))
        // The factory runs only when the activity's ViewModelStore holds no instance of this class
        // yet. This model, wired to the same repositories the test checks, is therefore the one
        // that later lookups of this class on this activity return.
        val vm = ViewModelProvider(rule.activity, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                CallServiceNotificationViewModel(calls, users) as T
        })[CallServiceNotificationViewModel::class.java]
        rule.setContent { page.CallServiceNotificationView() }
        rule.runOnUiThread { vm.startObserving() }
        rule.waitForIdle()

        // Call 13001 is expected to belong to table A2, which the overlay text checked below must
        // name.
        runBlocking { EventBus.eventFlow.emit(EventModel(call_service_event_new, CallServiceEventModel("13001"))) }
        until { vm.getViewState().value.isShow }
        val text = { id: Int -> rule.activity.getString(id) }
        rule.onNodeWithText(text(R.string.table_call_service_part_1) + "A2" + text(R.string.table_call_service_part_2))
            .assertExists()

        rule.onNodeWithText(text(R.string.handled)).performClick()
        // getOrNull turns a failed fetch into null, so the loop keeps waiting rather than
        // throwing. Zero unhandled calls for shop 10001 shows that the click reached the backend.
        until { runBlocking { calls.fetchUnhandledTotal("10001").getOrNull() } == 0 }
        rule.waitForIdle()
        rule.onNodeWithText(text(R.string.handled)).assertDoesNotExist()
        assertEquals("handled", runBlocking { calls.fetchDetail("13001").getOrThrow().status })
    }

    /** Runs the main looper (where the view model's coroutines resume) until [done] holds. */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // check throws IllegalStateException with "timed out" once the 10-second deadline has
            // passed.
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs the queued main-looper work, then sleeps 20 ms so that work on other threads
            // can make progress before done is checked again.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
