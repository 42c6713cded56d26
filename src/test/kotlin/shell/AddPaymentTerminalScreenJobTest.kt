package shell

import android.app.Activity
import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import cache.CacheRefresher
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.shop.request.ExperienceModeApi
import com.fensaren.data.shop.request.ShopApi
import com.fensaren.phone_app.R
import com.fensaren.phone_app.payment.activity.AddPaymentTerminalActivity
import data.Backend
import data.until
import kiosk.theme.KioskThemeManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 16: the shop pays by card on GHL terminals the backend lists; the one picked on the
 * add-payment-terminal screen (the second) is saved as this kiosk's terminal and the screen closes.
 * (Checkout charging it is in CheckoutScreenJobTest.)
 */
// Runs the app itself (MerchantApplication) on a kiosk-sized screen; its own sandbox keeps the app's
// start-up state from other tests.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp", instrumentedPackages = ["com.fensaren.phone_app", "com.fensaren.phone_scan"])
class AddPaymentTerminalScreenJobTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() = Backend.start()

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun ghlTerminalPickedFromTheShopsDevicesIsSaved() {
        val shops = ShopRepository(app, Backend.api(ShopApi::class.java), Backend.api(ExperienceModeApi::class.java))
        runBlocking {
            Backend.saveUser()
            Backend.signIn()
            KioskThemeManager.updateSetting(shops.fetchKioskSetting("10001").getOrThrow())
        }
        lateinit var screen: Activity
        ActivityScenario.launch(AddPaymentTerminalActivity::class.java).onActivity { screen = it }

        rule.until { rule.onAllNodesWithText(app.getString(R.string.payment_terminal)).fetchSemanticsNodes().isNotEmpty() }
        // The select row under the "Payment terminal" title opens the shop's device list.
        rule.onNodeWithText(app.getString(R.string.common_select)).performClick()
        rule.until { rule.onAllNodesWithText("GHL Terminal(A77)").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("GHL Terminal(A77)").performClick()
        rule.onNodeWithText(app.getString(R.string.common_save)).performClick()

        rule.until { screen.isFinishing }
        val saved = runBlocking { shops.getPaymentTerminalConfig(CacheRefresher.getUserId(Backend.users)) }!!
        assertEquals("GHL", saved.brand)
        assertEquals("GHL-T2", saved.ip)
        assertEquals("ecr", saved.method)
    }
}
