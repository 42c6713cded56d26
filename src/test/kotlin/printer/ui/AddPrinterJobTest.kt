package printer.ui

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.receipt.ConnectionManager2
import backend.BackendServer
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.user.request.UserApi
import com.fensaren.phone_printer.R
import com.fensaren.phone_printer.add_printer.activity.AddPrinterActivity
import com.fensaren.phone_printer.add_printer.view_model.AddPrinterViewModel
import data.Backend
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.printer.StandInPrinter

/**
 * Jobs 17 and 18: a LAN printer is added by IP on the add-printer screen (Save does nothing while
 * the IP is empty or malformed), kept in the local store, opened again for editing, and its test page
 * reaches the stand-in printer.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AddPrinterJobTest {
    companion object {
        // As in ReceiptSettingsJobTest: the backend stand-in is up before the application is made.
        @JvmStatic
        @BeforeClass
        fun startBackend() {
            System.setProperty("api.base_url", "http://127.0.0.1:${BackendServer.start(0)}/")
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() = BackendServer.stop()
    }

    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun viewModelOf(scenario: ActivityScenario<AddPrinterActivity>): AddPrinterViewModel {
        lateinit var vm: AddPrinterViewModel
        scenario.onActivity { vm = ViewModelProvider(it)[AddPrinterViewModel::class.java] }
        return vm
    }

    @Test
    fun lanPrinterIsAddedByIpAndPrintsItsTestPage() {
        val printer = StandInPrinter.start()
        System.setProperty("printer.lan.port", printer.port.toString())
        val users = UserRepository(app, Backend.api(UserApi::class.java))
        runBlocking { users.saveUser(Backend.login("123456").data!!) }
        try {
            val add = ActivityScenario.launch<AddPrinterActivity>(Intent(app, AddPrinterActivity::class.java))
            val vm = viewModelOf(add)
            val save = app.getString(R.string.common_save)
            rule.runOnIdle {
                vm.printerName.value = "Counter"
                vm.printerBrand.value = "universal"
                vm.printerType.value = "lan"
                vm.ipOctet1.value = "127"; vm.ipOctet2.value = "0"; vm.ipOctet3.value = "0"
            }
            // Save does nothing while the IP is empty or malformed.
            rule.onNodeWithText(save).performClick()
            rule.runOnIdle { vm.ipOctet4.value = "300" }
            rule.onNodeWithText(save).performClick()
            rule.waitForIdle()
            assertEquals(null, vm.eventFlow.value)
            rule.runOnIdle { vm.ipOctet4.value = "1" }
            rule.onNodeWithText(save).performClick()
            rule.waitUntil(10_000) { vm.eventFlow.value?.event == "save_success" }
            assertEquals("save_success", vm.eventFlow.value?.event)

            // Opened again for editing, the saved printer comes back from the store.
            val edit = ActivityScenario.launch<AddPrinterActivity>(
                Intent(app, AddPrinterActivity::class.java).putExtra("printer_id", 1)
            )
            val editing = viewModelOf(edit)
            rule.waitUntil(10_000) { editing.editingPrinter != null }
            assertEquals("127.0.0.1", editing.editingPrinter!!.sn)
            assertEquals("Counter", editing.printerName.value)
            assertEquals(listOf("127", "0", "0", "1"), listOf(editing.ipOctet1, editing.ipOctet2, editing.ipOctet3, editing.ipOctet4).map { it.value })

            rule.runOnIdle { editing.printTest() }
            val text = String(printer.awaitBytes(timeoutMs = 10_000), Charsets.ISO_8859_1)
            assertTrue(text.contains("Print test"))
        } finally {
            ConnectionManager2.disconnect("127.0.0.1")
            printer.stop()
            System.clearProperty("printer.lan.port")
            runBlocking { users.clearUser() }
        }
    }
}
