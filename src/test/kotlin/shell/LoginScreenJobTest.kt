package shell

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_login.R
import com.fensaren.phone_login.activity.LoginActivity
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.user.request.UserApi
import data.Backend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Jobs 9 and 11: signing in on the login screen against the backend stand-in. An empty password
 * sends nothing, a wrong one is refused with its message, the right one opens the self-test; the
 * kiosk settings button opens the self-test without signing in.
 */
// Runs the app itself (MerchantApplication); its own sandbox keeps the app's start-up state from other tests.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.fensaren.phone_app", "com.fensaren.phone_scan"])
class LoginScreenJobTest {
    @get:Rule
    val rule = createAndroidComposeRule<LoginActivity>()

    @Before
    fun setUp() = Backend.start()

    @After
    fun tearDown() = Backend.stop()

    private fun text(id: Int) = rule.activity.getString(id)

    private fun type(name: String, password: String) {
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput(name)
        if (password.isNotEmpty()) fields[1].performTextInput(password)
    }

    @Test
    fun emptyPasswordSendsNothingAndAWrongOneIsRefused() {
        type("kiosk", "")
        rule.onNodeWithText(text(R.string.login_button_text)).performScrollTo().performClick()
        rule.waitForIdle()
        assertEquals(LoadState.NoLoading, rule.activity.viewModel.loadState.value)

        rule.onAllNodes(hasSetTextAction())[1].performTextInput("654321")
        rule.onNodeWithText(text(R.string.login_button_text)).performScrollTo().performClick()
        // The screen turns the refusal into its message, shown as a toast.
        until { rule.activity.viewModel.applyEntrance.value == text(R.string.login_error_username_password) }
        assertEquals(null, shadowOf(rule.activity.application).nextStartedActivity)
    }

    @Test
    fun rightPasswordSignsInAndOpensTheSelfTest() {
        type("kiosk", "123456")
        rule.onNodeWithText(text(R.string.login_button_text)).performScrollTo().performClick()
        until { rule.activity.isFinishing }
        val next = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals("com.fensaren.phone_app.hardware_self_test.activity.HardwareSelfTestActivity", next.component?.className)
        val saved = runBlocking { UserRepository(rule.activity, Backend.api(UserApi::class.java)).getUser() }
        assertEquals("20001", saved?.user?.userId)
    }

    @Test
    fun kioskSettingsOpensTheSelfTestWithoutSigningIn() {
        rule.onNodeWithText(text(R.string.kiosk_settings)).performClick()
        rule.waitForIdle()
        val next = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals("com.fensaren.phone_app.hardware_self_test.activity.HardwareSelfTestActivity", next.component?.className)
        assertTrue(!rule.activity.isFinishing)
    }

    /** Runs the main looper (where the view model's coroutines resume) until [done] holds. */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) {
                val vm = rule.activity.viewModel
                "timed out: ${vm.loadState.value} ${vm.eventFlow.value?.event} ${vm.applyEntrance.value}"
            }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
