/*
 * Tests that the add-terminal view model picks up a saved terminal and adds, then removes, a PAX
 * terminal. setUp starts the backend with a token, saves the user and sets a kiosk setting that
 * pays cards by "payments_hub" and "pax_si" before each test. The model does its work in
 * coroutines, so each test polls the main looper with a deadline. It then checks the terminal
 * config saved for shop "10001" and the list of bound terminals, both through a ShopRepository.
 * tearDown stops the simulator, then the backend.
 */
package payment

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.checkout.request.CheckoutApi
import com.fensaren.data.checkout.request.GhlPayApi
import com.fensaren.data.shop.model.KioskSettingModel
import com.fensaren.data.shop.model.KioskSettingPaymentSettingModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.shop.request.ExperienceModeApi
import com.fensaren.data.shop.request.ShopApi
import com.fensaren.phone_app.MerchantApplication
import com.fensaren.phone_app.payment.viewmodel.AddPaymentTerminalViewModel
import data.Backend
import kiosk.theme.KioskThemeManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.pax.PaxTerminalSimulator

/**
 * Job 16: the add-terminal screen's model adds a PAX terminal by its IP (it connects, binds it on
 * the server and saves it as the kiosk's terminal), then unbinds it again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AddPaymentTerminalJobTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val simulator = PaxTerminalSimulator()
    /**
     * A getter, so each access builds a new ShopRepository over the backend's APIs; the test keeps
     * no repository state of its own.
     */
    private val shops get() = ShopRepository(app, Backend.api(ShopApi::class.java), Backend.api(ExperienceModeApi::class.java))

    @Before
    fun setUp() = runBlocking {
        Backend.startWithToken()
        Backend.saveUser()
        MerchantApplication.appContext = app
        // Only the leading flag and the card platform and method are filled; the four later
        // strings stay empty.
        KioskThemeManager.updateSetting(KioskSettingModel(payment_setting = KioskSettingPaymentSettingModel(true,
            "payments_hub", "pax_si", "", "", "", "")))
    }

    @After
    fun tearDown() {
        simulator.stop()
        Backend.stop()
    }

    /** Runs the model's coroutines until the screen it was given closes. */
    private fun awaitFinish(activity: Activity) {
        // Ten-second deadline; the assertion below turns a timeout into a test failure instead of
        // letting the test go on.
        val until = System.currentTimeMillis() + 10_000
        while (!activity.isFinishing && System.currentTimeMillis() < until) {
            // Runs the tasks queued on the main looper; the sleep lets work on other threads, such
            // as calls to the backend or the simulator, go forward between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTerminalKeptByItsDeviceIdStillOpensTheScreen() = runBlocking {
        // a GHL terminal saved by its device id before the shop moved to PAX
        shops.savePaymentTerminalConfig("10001", PaymentTerminalConfigModel(name = "GHL Terminal", brand = "GHL",
            connectType = "GHL", ip = "GHL-T1", port = "", platform = "ghl", method = "ecr"))
        // The model gets the signed-in users, the shop repository and a checkout repository over
        // the same backend.
        val vm = AddPaymentTerminalViewModel(Backend.users, shops, CheckoutRepository(app, Backend.api(CheckoutApi::class.java),
            Backend.api(GhlPayApi::class.java)))
        vm.onCreate(Robolectric.buildActivity(ComponentActivity::class.java).setup().get())
        val until = System.currentTimeMillis() + 10_000
        // Waits until the model's port equals the saved config's empty port, for at most 10
        // seconds.
        while (vm.port.value != "" && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Comparing the three fields as one list shows all of them when any one differs.
        assertEquals(listOf("GHL Terminal", "GHL-T1", ""), listOf(vm.name.value, vm.ip1.value, vm.port.value))
    }

    @Test
    fun aPaxTerminalAddedByItsAddressIsBoundSavedAndUnbound() = runBlocking {
        // start() returns the port the simulator listens on; that port goes into the model and
        // must come back in the saved config.
        val port = simulator.start()
        val vm = AddPaymentTerminalViewModel(Backend.users, shops, CheckoutRepository(app, Backend.api(CheckoutApi::class.java),
            Backend.api(GhlPayApi::class.java)))
        vm.name.value = "Counter PAX"
        vm.brand.value = "Pax"
        vm.ip1.value = "127"; vm.ip2.value = "0"; vm.ip3.value = "0"; vm.ip4.value = "1"
        vm.port.value = port.toString()

        val adding = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each step gets its own activity, and awaitFinish waits for the model to finish it before
        // the result is checked.
        vm.connectByPaymentSetting(adding)
        awaitFinish(adding)

        // The !! fails the test at once if nothing was saved for the shop.
        val saved = shops.getPaymentTerminalConfig("10001")!!
        assertEquals("127.0.0.1", saved.ip)
        assertEquals(port.toString(), saved.port)
        assertEquals(simulator.serialNumber, saved.terminalId)
        // orEmpty turns a null response into an empty list, so the assertion compares lists.
        val bound = shops.getThirdPartyTerminalList("KL01", simulator.serialNumber)?.items.orEmpty()
        assertEquals(listOf(simulator.serialNumber), bound.map { it.terminal_id })

        val unbinding = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Called on the terminal that is already bound, bindTerminal is expected to unbind it and
        // clear the saved config.
        vm.bindTerminal(unbinding)
        awaitFinish(unbinding)
        assertNull(shops.getPaymentTerminalConfig("10001"))
        // isNullOrEmpty accepts either a null response or an empty list as unbound.
        assertTrue(shops.getThirdPartyTerminalList("KL01", simulator.serialNumber)?.items.isNullOrEmpty())
    }
}
