package shell

import android.app.Application
import android.hardware.usb.UsbManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.receipt.PrinterConnectionManager
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.shop.request.ExperienceModeApi
import com.fensaren.data.shop.request.ShopApi
import com.fensaren.export_db.DatabaseModule
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_app.R
import com.fensaren.phone_app.hardware_self_test.activity.HardwareSelfTestActivity
import data.Backend
import data.until
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.printer.StandInPrinter
import testing.usbPrinter

/**
 * Job 13: the kiosk settings screen runs the self-test and reports each device it checks: the
 * device itself, the shop's saved receipt printer (a LAN printer, connected) and the kiosk's
 * payment terminal (the state the backend reports for it).
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.fensaren.phone_app", "com.fensaren.phone_scan"])
class SelfTestScreenJobTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var printer: StandInPrinter

    @Before
    fun setUp() {
        Backend.start()
        printer = StandInPrinter.start()
        System.setProperty("printer.lan.port", printer.port.toString())
    }

    @After
    fun tearDown() {
        PrinterConnectionManager.disconnect("127.0.0.1")
        printer.stop()
        System.clearProperty("printer.lan.port")
        // Clears the stored user so the next test starts signed out.
        runBlocking { Backend.users.clearUser() }
        Backend.stop()
    }

    @Test
    fun eachCheckedDeviceIsReported() {
        val shops = ShopRepository(app, Backend.api(ShopApi::class.java), Backend.api(ExperienceModeApi::class.java))
        runBlocking {
            Backend.saveUser()
            shops.savePaymentTerminalConfig("10001", PaymentTerminalConfigModel(name = "GHL Terminal", brand = "GHL",
                connectType = "GHL", ip = "GHL-T1", port = "", platform = "ghl", method = "ecr"))
            val db = DatabaseModule().provideAppDatabase(app)
            // Written straight into the app database. Closing it here leaves the activity to open
            // its own.
            db.getPrinterDao().insertPrinter(PrinterEntity(sn = "127.0.0.1", name = "Counter", shop_id = "10001", printer_type = "lan"))
            db.close()
        }
        Backend.signIn()
        ActivityScenario.launch(HardwareSelfTestActivity::class.java)

        // A node containing CPU shows that the device section has been filled in.
        rule.until { rule.onAllNodesWithText("CPU", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.until { rule.onAllNodesWithText(app.getString(R.string.printer_connected)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Counter").assertExists()
        // The expected label is the terminal name, two spaces, then the pax_connected string.
        rule.until { rule.onAllNodesWithText("GHL Terminal  ${app.getString(R.string.pax_connected)}").fetchSemanticsNodes().isNotEmpty() }
        listOf(R.string.kiosk_self_test_network, R.string.kiosk_self_test_rom, R.string.kiosk_self_test_ram).forEach {
            rule.onNodeWithText(app.getString(it)).assertExists()
        }
    }

    @Test
    fun anAttachedUsbPrinterIsListed() {
        // The trailing true grants permission for the attached device, so the screen can use it
        // without asking.
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(usbPrinter("/dev/bus/usb/001/005", 1155, 22304), true)
        Backend.saveUser()
        Backend.signIn()
        ActivityScenario.launch(HardwareSelfTestActivity::class.java)

        rule.until { rule.onAllNodesWithText("CPU", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // Waits for an exact match on printer, the name usbPrinter gives the fake device.
        rule.until { rule.onAllNodesWithText("printer").fetchSemanticsNodes().isNotEmpty() }
    }
}
