package printer.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.receipt.PrinterConnectionManager
import com.fensaren.export_db.dao.PrinterDao
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_app.AppComponents
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.activity.AddPrinterActivity
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import com.fensaren.phone_printer.bluetooth_printer.activity.PrinterConnectGuideActivity
import dagger.hilt.internal.GeneratedComponentManagerHolder
import data.Backend
import data.BackendForTheApplication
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
import org.robolectric.annotation.GraphicsMode
import standin.printer.StandInPrinter
import testing.usbPrinter
import java.time.Duration

/**
 * Jobs 17 to 20 on the add-printer screen: a LAN printer is added by IP (Save does nothing while the
 * IP is empty or malformed), a Bluetooth and a USB printer are added from the devices the phone
 * sees, a saved printer prints its test page on the stand-in printer, is edited and deleted, and the
 * connection guide opens for a Bluetooth printer and closes once a paired printer is there.
 */
@RunWith(RobolectricTestRunner::class)
// Wide enough for the two actions of the edit screen's bar (a kiosk tablet).
@Config(qualifiers = "w1600dp-h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AddPrinterJobTest : BackendForTheApplication() {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var shopId: String
    private val opened = mutableListOf<ActivityScenario<*>>()

    /** The printers the app keeps, read through its own component. */
    private val dao: PrinterDao
        get() = ((app as GeneratedComponentManagerHolder).generatedComponent() as AppComponents.AppComponentImpl).providePrinterDao()

    @Before
    fun signIn() {
        shopId = Backend.saveUser().user!!.shopId!!
    }

    @After
    fun signOut() {
        opened.forEach { it.close() }
        // Printers left in the store would be checked (and wait on a closed port) by later screens.
        runBlocking { Backend.users.clearUser(); dao.getPrintersByShopId(shopId).forEach { dao.deletePrinterById(it.id!!) } }
        // Compose's main dispatcher runs what it has posted, frame callbacks included, before the
        // sandbox's looper is reset, or later Compose tests stall.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    private fun open(printerId: Int? = null): Pair<ActivityScenario<AddPrinterActivity>, AddPrinterViewModel> {
        val intent = Intent(app, AddPrinterActivity::class.java)
        if (printerId != null) intent.putExtra("printer_id", printerId)
        val scenario = ActivityScenario.launch<AddPrinterActivity>(intent).also { opened += it }
        lateinit var vm: AddPrinterViewModel
        scenario.onActivity { vm = ViewModelProvider(it)[AddPrinterViewModel::class.java] }
        return scenario to vm
    }

    private fun text(id: Int) = app.getString(id)

    private fun <A : Activity> activityOf(scenario: ActivityScenario<A>): A {
        lateinit var activity: A
        scenario.onActivity { activity = it }
        return activity
    }

    /** The save button lies below the fold: scrolled to, then tapped. */
    private fun save() {
        rule.onNodeWithText(text(R.string.common_save)).performScrollTo().performClick()
        rule.waitForIdle()
    }

    /** Text typed into the name field and the IP octet fields is held by these states. */
    private fun type(vm: AddPrinterViewModel, name: String? = null, vararg octets: String) = rule.runOnIdle {
        if (name != null) vm.printerName.value = name
        octets.zip(listOf(vm.ipOctet1, vm.ipOctet2, vm.ipOctet3, vm.ipOctet4)).forEach { (value, field) -> field.value = value }
    }

    private fun connectBy(label: String) {
        rule.onNodeWithText(text(R.string.printer_connect_method)).performClick()
        rule.onNodeWithText(label).performClick()
        rule.waitForIdle()
    }

    /** Room answers on its own thread: the main looper is run until [condition] holds. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun saved(): List<PrinterEntity> = runBlocking { dao.getPrintersByShopId(shopId) }

    private fun seed(printer: PrinterEntity): Int = runBlocking {
        dao.insertPrinter(printer.copy(shop_id = shopId))
        dao.getPrinterBySn(shopId, printer.sn)!!.id!!
    }

    @Test
    fun lanPrinterIsAddedByIp() {
        val (scenario, vm) = open()
        val activity = activityOf(scenario)
        type(vm, "Counter")
        connectBy(text(R.string.printer_connect_method_lan))
        // Choosing LAN opens the connection guide for it.
        assertEquals(
            "lan",
            shadowOf(app).nextStartedActivity.getStringExtra("printer_type"),
        )

        // An empty last octet, then a first octet of 0, are refused.
        type(vm, null, "127", "0", "0", "")
        save()
        type(vm, null, "0", "0", "0", "1")
        save()
        assertEquals(null, vm.eventFlow.value)
        assertEquals(emptyList<PrinterEntity>(), saved())

        type(vm, null, "127")
        save()
        waitFor { vm.eventFlow.value?.event == "save_success" }
        val printer = saved().single()
        assertEquals(listOf("Counter", "127.0.0.1", "lan", "universal"), listOf(printer.name, printer.sn, printer.printer_type, printer.printer_brand))
        waitFor { activity.isFinishing }
    }

    @Test
    fun bluetoothAndUsbPrintersAreAddedFromTheDevicesSeen() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        val device = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setName("BT-58")
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(setOf(device))
        shadowOf(app.getSystemService(UsbManager::class.java)!!)
            .addOrUpdateUsbDevice(usbPrinter("/dev/bus/usb/001/004", 1155, 22304), true)

        val (btScreen, bt) = open()
        type(bt, "Bar")
        connectBy("Bluetooth")
        rule.onNodeWithText(text(R.string.printer_connected_printer)).performClick()
        rule.onNodeWithText("BT-58").performClick()
        save()
        waitFor { bt.eventFlow.value?.event == "save_success" }
        btScreen.close()

        // USB is the connect method a new printer starts with; the printer is picked from the list.
        val (_, usb) = open()
        type(usb, "Kitchen")
        rule.onNodeWithText(text(R.string.common_select)).performScrollTo().performClick()
        rule.onNodeWithText("printer").performClick()
        save()
        waitFor { usb.eventFlow.value?.event == "save_success" }

        assertEquals(
            setOf(Triple("Bar", "00:11:22:33:44:55", "bluetooth"), Triple("Kitchen", "1155:22304", "usb")),
            saved().map { Triple(it.name, it.sn, it.printer_type) }.toSet(),
        )
    }

    @Test
    fun testPageReachesTheLanPrinter() {
        val printer = StandInPrinter.start()
        System.setProperty("printer.lan.port", printer.port.toString())
        try {
            val id = seed(PrinterEntity(sn = "127.0.0.1", name = "Counter", printer_type = "lan", printer_brand = "universal"))
            val (_, vm) = open(id)
            waitFor { vm.editingPrinter != null }
            rule.onNodeWithText(text(R.string.kiosk_printer_test)).performClick()
            // The page waits a second after connecting: the main clock is moved on until bytes come.
            val end = System.currentTimeMillis() + 10_000
            while (printer.received().isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                Thread.sleep(20)
            }
            val page = String(printer.awaitBytes(), Charsets.ISO_8859_1)
            assertTrue(page.contains("Print test"))
        } finally {
            PrinterConnectionManager.disconnect("127.0.0.1")
            printer.stop()
            System.clearProperty("printer.lan.port")
        }
    }

    @Test
    fun printerIsEditedThenDeleted() {
        val id = seed(PrinterEntity(sn = "127.0.0.1", name = "Counter", printer_type = "lan", printer_brand = "universal"))
        val (first, vm) = open(id)
        waitFor { vm.editingPrinter != null }
        assertEquals(listOf("127", "0", "0", "1"), listOf(vm.ipOctet1, vm.ipOctet2, vm.ipOctet3, vm.ipOctet4).map { it.value })
        type(vm, "Front")
        save()
        waitFor { vm.eventFlow.value?.event == "save_success" }
        // The edit replaces the printer; it is not kept twice.
        val edited = saved().single()
        assertEquals("Front" to "127.0.0.1", edited.name to edited.sn)
        first.close()

        val (scenario, again) = open(edited.id)
        val activity = activityOf(scenario)
        waitFor { again.editingPrinter != null }
        rule.onNodeWithText(text(R.string.common_delete)).performClick()
        rule.onNodeWithText(text(R.string.common_confirm)).performClick()
        waitFor { activity.isFinishing }
        assertEquals(emptyList<PrinterEntity>(), saved())
    }

    @Test
    fun connectGuideClosesOnlyOnceAPairedPrinterIsThere() {
        val (add, _) = open()
        connectBy("Bluetooth")
        add.close()
        val guide = shadowOf(app).nextStartedActivity
        assertEquals(PrinterConnectGuideActivity::class.java.name, guide.component?.className)
        assertEquals("bluetooth", guide.getStringExtra("printer_type"))

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        val scenario = ActivityScenario.launch<PrinterConnectGuideActivity>(guide).also { opened += it }
        val activity = activityOf(scenario)
        rule.onNodeWithText(text(R.string.printer_printer_guide_step_1), substring = true).assertExists()
        // Nothing is paired yet: Confirm keeps the guide open.
        rule.onNodeWithText(text(R.string.common_confirm)).performClick()
        rule.waitForIdle()
        assertEquals(false, activity.isFinishing)

        shadowOf(adapter).setBondedDevices(setOf(adapter.getRemoteDevice("00:11:22:33:44:55")))
        rule.onNodeWithText(text(R.string.common_confirm)).performClick()
        waitFor { activity.isFinishing }
    }
}
