package printer.ui

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.receipt.PrinterConnectionManager
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.phone_app.AppComponents
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.activity.AddPrinterActivity
import com.fensaren.phone_printer.bluetooth_printer.activity.BluetoothPrinterActivity
import dagger.hilt.internal.GeneratedComponentManagerHolder
import data.Backend
import data.BackendForTheApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.printer.StandInPrinter
import java.time.Duration

/**
 * Job 21: the printer management screen lists the saved printers with their connection state,
 * connects them, prints the test page of a connected one and opens a printer for editing.
 */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own (another instrumented package): Compose state that earlier screen tests
// leave behind in a shared sandbox keeps the list's cards from being drawn.
@Config(qualifiers = "w1600dp-h1200dp", instrumentedPackages = ["com.fensaren.phone_printer"])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrinterListJobTest : BackendForTheApplication() {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** Runs the main looper, its clock moved on, until [condition] holds; then lets Compose draw. */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        rule.mainClock.advanceTimeBy(100)
        rule.mainClock.advanceTimeBy(100)
    }

    @Test
    fun savedLanPrinterIsConnectedPrintsItsTestPageAndOpensForEditing() {
        val printer = StandInPrinter.start()
        System.setProperty("printer.lan.port", printer.port.toString())
        val user = Backend.saveUser()
        val dao = ((app as GeneratedComponentManagerHolder).generatedComponent() as AppComponents.AppComponentImpl).providePrinterDao()
        val id = runBlocking {
            dao.insertPrinter(PrinterEntity(sn = "127.0.0.1", name = "Counter", shop_id = user.user!!.shopId!!, printer_type = "lan", printer_brand = "universal"))
            dao.getPrinterBySn(user.user!!.shopId!!, "127.0.0.1")!!.id!!
        }
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // Each printer card runs an endless spinner: the clock is moved on by waitFor, not by Compose.
        rule.mainClock.autoAdvance = false
        // Each printer card runs an endless spinner: the clock is moved on by waitFor, not by Compose.
        rule.mainClock.autoAdvance = false
        try {
            val scenario = ActivityScenario.launch<BluetoothPrinterActivity>(Intent(app, BluetoothPrinterActivity::class.java))
            lateinit var activity: BluetoothPrinterActivity
            scenario.onActivity { activity = it }
            // The list loads on resume for the signed-in shop: the screen is left and shown again
            // once the shop is known.
            waitFor { activity.printerListViewModel.shopId.isNotEmpty() }
            scenario.moveToState(Lifecycle.State.STARTED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            waitFor { activity.printerListViewModel.printers.isNotEmpty() }
            rule.onNodeWithText("Counter").assertExists()

            waitFor { PrinterConnectionManager.isConnected("127.0.0.1", "universal") && activity.printerListViewModel.getOrCreatePrinterState("127.0.0.1").connectSuccess.value }
            rule.onNodeWithText(app.getString(R.string.printer_connected)).assertExists()
            rule.onNodeWithText(app.getString(R.string.printer_print_test)).performClick()
            waitFor { printer.received().isNotEmpty() }
            assertTrue(String(printer.awaitBytes(), Charsets.ISO_8859_1).contains("Print test"))

            rule.onNodeWithText(app.getString(R.string.printer_edit)).performClick()
            val edit = shadowOf(app).nextStartedActivity
            assertEquals(AddPrinterActivity::class.java.name, edit.component?.className)
            assertEquals(id, edit.getIntExtra("printer_id", -1))
            scenario.close()
        } finally {
            PrinterConnectionManager.disconnect("127.0.0.1")
            printer.stop()
            System.clearProperty("printer.lan.port")
            runBlocking { Backend.users.clearUser() }
        }
    }
}
