/*
 * Drives the terminal check of HardwareSelfTestViewModel for two setups and waits on its
 * terminalStatus. selfTest first writes the kiosk's payment setting into KioskThemeManager, a
 * shared holder, and then builds the view model over an in-memory Room database and repositories
 * on the test backend. For the simulated terminal, only the shop's terminal list on the backend
 * names it, and initTerminal with remote config stores its address locally. For the server-driven
 * terminal, the setting is saved locally and loaded before initTerminal runs. awaitStatus pumps
 * Robolectric's main looper until the status text matches.
 */
package payment

import android.app.Application
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.checkout.model.ThirdPartyTerminalItemModel
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.checkout.request.CheckoutApi
import com.fensaren.data.checkout.request.GhlPayApi
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.printer.request.PrinterApi
import com.fensaren.data.shop.model.KioskSettingModel
import com.fensaren.data.shop.model.KioskSettingPaymentSettingModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.shop.request.ExperienceModeApi
import com.fensaren.data.shop.request.ShopApi
import com.fensaren.export_db.AppDatabase
import com.fensaren.phone_app.MerchantApplication
import com.fensaren.phone_app.hardware_self_test.view_model.HardwareSelfTestViewModel
import data.Backend
import kiosk.theme.KioskThemeManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.pax.PaxTerminalSimulator

/**
 * Job 15: the hardware self-test checks the kiosk's payment terminal: a PAX terminal is connected
 * at the address the shop's terminal list gives; a server-driven terminal shows the state the
 * backend reports for it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SelfTestTerminalJobTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val simulator = PaxTerminalSimulator()
    /**
     * A getter, so each use builds a new repository over the backend started in setUp.
     */
    private val shops get() = ShopRepository(app, Backend.api(ShopApi::class.java), Backend.api(ExperienceModeApi::class.java))

    @Before
    fun setUp() {
        Backend.startWithToken()
        Backend.saveUser()
        // Gives the app's static context the test application before any view model is built.
        MerchantApplication.appContext = app
    }

    @After
    fun tearDown() {
        simulator.stop()
        Backend.stop()
    }

    private fun selfTest(platform: String, method: String): HardwareSelfTestViewModel {
        // The payment setting carries the platform and method under test; its remaining four text
        // fields are left empty.
        KioskThemeManager.updateSetting(KioskSettingModel(payment_setting = KioskSettingPaymentSettingModel(true,
            platform, method, "", "", "", "")))
        // Room rejects queries on the main thread unless allowed, and under Robolectric the test
        // thread is the main looper's thread.
        val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
        return HardwareSelfTestViewModel(Backend.users, shops, PrinterRepository(db.getPrinterDao(), Backend.api(PrinterApi::class.java)),
            CheckoutRepository(app, Backend.api(CheckoutApi::class.java), Backend.api(GhlPayApi::class.java)))
    }

    /** Runs the model's coroutines until the terminal status reads [expected] (or time runs out). */
    private fun awaitStatus(vm: HardwareSelfTestViewModel, expected: String) {
        // Ten-second deadline; the loop ends as soon as the status matches.
        val until = System.currentTimeMillis() + 10_000
        while (vm.terminalStatus.value != expected && System.currentTimeMillis() < until) {
            // Running the queued main-looper tasks lets posted work and status updates go ahead,
            // and the short sleep gives socket and HTTP threads time.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // On timeout this fails and shows the last status seen.
        assertEquals(expected, vm.terminalStatus.value)
    }

    @Test
    fun thePaxTerminalOfTheShopsListIsConnected() = runBlocking {
        // The port is kept as text because the terminal item and the saved setting store it as a
        // string.
        val port = simulator.start().toString()
        // getOrThrow fails the test if the backend refuses to bind the terminal to shop 10001.
        shops.bindThirdPartyTerminal(ThirdPartyTerminalItemModel(shop_id = "10001", ip = "127.0.0.1", method = "pax_si",
            platform = "payments_hub", port = port, terminal_id = simulator.serialNumber, terminal_name = "Counter PAX",
            terminal_model = "Pax")).getOrThrow()

        val vm = selfTest("payments_hub", "pax_si")
        // Asked for the remote config, the model must reach the terminal through the address bound
        // on the backend, since nothing is saved locally yet.
        vm.initTerminal(app, isGetRemoteConfig = true)
        awaitStatus(vm, app.getString(com.fensaren.phone_app.R.string.pax_connected))
        // The locally saved setting now holds the simulator's port, so the remote address was
        // stored on the device.
        assertEquals(port, shops.getPaymentTerminalConfig("10001")?.port)
    }

    @Test
    fun aServerDrivenTerminalShowsTheBackendsConnectionState() = runBlocking {
        // This terminal has no port, and its ip field holds a terminal id rather than an address.
        shops.savePaymentTerminalConfig("10001", PaymentTerminalConfigModel(name = "GHL Terminal", brand = "GHL",
            connectType = "GHL", ip = "GHL-T1", port = "", platform = "ghl", method = "ecr"))
        val vm = selfTest("ghl", "ecr")
        vm.loadTerminalConfig()
        // Running the looper, pausing and running it again lets the config load finish even if it
        // leaves the main thread and posts back before initTerminal needs it.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        vm.initTerminal(app)
        // A server-driven terminal ends in the same connected text as the simulated one.
        awaitStatus(vm, app.getString(com.fensaren.phone_app.R.string.pax_connected))
    }
}
