package shell

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.user.request.UserApi
import com.fensaren.phone_app.R
import com.fensaren.phone_app.hardware_self_test.activity.HardwareSelfTestActivity
import data.Backend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 13: the kiosk settings screen runs the self-test and reports each device it checks. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.fensaren.phone_app", "com.fensaren.phone_scan"])
class SelfTestScreenJobTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() = Backend.start()

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun eachCheckedDeviceHasItsRow() {
        runBlocking { UserRepository(app, Backend.api(UserApi::class.java)).saveUser(Backend.login("123456").data!!) }
        Backend.signIn()
        ActivityScenario.launch(HardwareSelfTestActivity::class.java)

        // The device row fills in once the self-test has run.
        until { rule.onAllNodesWithText("CPU", substring = true).fetchSemanticsNodes().isNotEmpty() }
        listOf(R.string.kiosk_self_test_network, R.string.kiosk_self_test_rom, R.string.kiosk_self_test_ram,
            R.string.kiosk_self_test_printers, R.string.kiosk_payment_device).forEach {
            rule.onNodeWithText(app.getString(it)).assertExists()
        }
    }

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            rule.waitForIdle()
            Thread.sleep(20)
        }
    }
}
