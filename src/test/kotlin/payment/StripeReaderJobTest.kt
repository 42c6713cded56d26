/*
 * Runs the real hardware self-test activity under the app's own application. It checks that a
 * kiosk set to pay by card on a Stripe reader finds the simulated reader and connects to it from
 * the list. setUp starts the backend and, through Robolectric shadows, grants the Bluetooth and
 * location permissions and turns on the Bluetooth adapter and the GPS provider. The first test
 * edits the backend's stored kiosk setting before signing in; the second only checks fee
 * arithmetic. tearDown disconnects the reader through TerminalManager, which is called statically,
 * so its connection would otherwise carry into later tests.
 */
package payment

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.stripe.TerminalManager
import backend.BackendServer
import com.fensaren.data.checkout.model.ApplicationFeeInfoModel
import com.fensaren.phone_app.R
import com.fensaren.phone_app.hardware_self_test.activity.HardwareSelfTestActivity
import com.stripe.stripeterminal.Terminal
import data.Backend
import data.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 14: the self-test of a kiosk that pays by card on a Stripe reader asks for location, searches
 * with the backend's connection token, lists the reader it finds, and connects it from that list.
 * (Job 41, paying on it from checkout, is in CardCheckoutJobTest.)
 */
// Runs the app itself (MerchantApplication), as SelfTestScreenJobTest does.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.fensaren.phone_app", "com.fensaren.phone_scan"])
class StripeReaderJobTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        Backend.start()
        // These are the runtime permissions reader discovery needs; granting them on the
        // application avoids system prompts.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        // a kiosk with Bluetooth and location on
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)!!).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After
    fun tearDown() {
        TerminalManager.disconnectReader(true, {}, {})
        Backend.stop()
    }

    @Test
    fun aReaderTheSelfTestFindsIsListedAndConnectsFromThere() {
        @Suppress("UNCHECKED_CAST")
        (BackendServer.store.shops.getValue("10001").kioskSetting["payment_setting"] as MutableMap<String, Any?>)
            .putAll(mapOf("bank_card_platform" to "stripe", "bank_card_method" to "pos"))
        Backend.saveUser()
        // Signing in comes after the setting change, so the setting the app loads already has it.
        Backend.signIn()
        ActivityScenario.launch(HardwareSelfTestActivity::class.java).use { scenario ->
            // the system grants the location permission that the self-test asks for
            lateinit var screen: HardwareSelfTestActivity
            // onActivity hands out the instance so its shadow can be read from the test thread.
            scenario.onActivity { screen = it }
            // Waits until the activity's last permission request carries this request code; only
            // then is there a request to answer.
            rule.until { shadowOf(screen).lastRequestedPermission?.requestCode == 6291457 }
            val asked = shadowOf(screen).lastRequestedPermission
            // Answers every permission that was asked for with GRANTED, as the system would, by
            // calling the activity's callback directly.
            scenario.onActivity { it.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }) }

            // The simulated serial appears on screen once discovery, using the backend's
            // connection token, has found the reader.
            rule.until { rule.onAllNodesWithText(Terminal.SIMULATED_SERIAL).fetchSemanticsNodes().isNotEmpty() }
            // The connect button shares its label with the printer screen's string; it is scrolled
            // into view before the click.
            rule.onNodeWithText(app.getString(R.string.printer_connect)).performScrollTo().performClick()
            rule.until { TerminalManager.isConnected() }
            // The connected reader is the one that was listed.
            assertEquals(Terminal.SIMULATED_SERIAL, Terminal.getInstance().connectedReader?.serialNumber)
        }
    }

    @Test
    fun aPercentApplicationFeeIsThatPercentOfTheAmount() {
        // A percent fee is taken from the amount: 3 percent of 1000 is 30. A value fee is a flat
        // 25 whatever the amount.
        assertEquals(30L, TerminalManager.calculateApplicationFee(ApplicationFeeInfoModel("percent", 3), 1000))
        assertEquals(25L, TerminalManager.calculateApplicationFee(ApplicationFeeInfoModel("value", 25), 1000))
    }
}
