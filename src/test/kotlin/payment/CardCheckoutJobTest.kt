package payment

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kiosk.theme.KioskThemeManager
import app.stripe.TerminalManager
import com.fensaren.data.change_schedule.ChangeScheduleApi
import com.fensaren.data.change_schedule.repository.ChangeScheduleNetSource
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.checkout.repository.getStripeConnectionToken
import com.fensaren.data.checkout.request.CheckoutApi
import com.fensaren.data.checkout.request.GhlPayApi
import com.fensaren.data.login.request.LoginApi
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.online_pay.request.OnlinePayApi
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.CloudPrinterRepository
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.request.CloudPrinterApi
import com.fensaren.data.order.request.OrderApi
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.data.printer.request.PrinterApi
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.shop.repository.getKioskSetting
import com.fensaren.data.shop.request.ExperienceModeApi
import com.fensaren.data.shop.request.ShopApi
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.user.request.UserApi
import com.fensaren.export_db.AppDatabase
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.model.LoadState
import com.blankj.utilcode.util.EncryptUtils
import data.Backend
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNfcAdapter
import standin.pax.PaxTerminalSimulator
import java.time.Duration

/**
 * Paying by card from checkout (CheckoutViewModel on the app's repositories and the backend
 * stand-in) with each kind of terminal the kiosk drives itself: job 41 the Stripe reader, job 42
 * the PAX terminal, job 44 Tap to Pay on the device's NFC.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CardCheckoutJobTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val orders get() = OrderRepository(Backend.api(OrderApi::class.java))
    private val users get() = UserRepository(app, Backend.api(UserApi::class.java))
    private val shops get() = ShopRepository(app, Backend.api(ShopApi::class.java), Backend.api(ExperienceModeApi::class.java))
    private val checkout get() = CheckoutRepository(app, Backend.api(CheckoutApi::class.java), Backend.api(GhlPayApi::class.java))
    private val activity by lazy { Robolectric.buildActivity(ComponentActivity::class.java).setup().get() }
    private val models = mutableListOf<CheckoutViewModel>()

    @Before
    fun setUp() {
        Backend.start()
        runBlocking {
            users.saveUser(Backend.api(LoginApi::class.java).login(mapOf("username" to "kiosk",
                "password" to EncryptUtils.encryptMD5ToString("123456").lowercase(), "device_model" to "test")).data!!)
        }
    }

    @After
    fun tearDown() {
        models.forEach { it.viewModelScope.cancel() }
        shadowOf(Looper.getMainLooper()).idle()
        Backend.stop()
    }

    /** The kiosk's card payment goes to this platform and method. */
    private fun kioskPaysBy(platform: String, method: String) = runBlocking {
        val setting = shops.getKioskSetting("10001").data!!
        KioskThemeManager.updateSetting(setting.copy(payment_setting = setting.payment_setting!!.copy(bank_card_platform = platform, bank_card_method = method)))
    }

    /** A take-away order of one dish, paid by card from checkout with no tip; its status after. */
    private fun payByCard(): String {
        val order = runBlocking {
            orders.createOrder("10001", listOf(OrderCreateDishModel(emptyList(), emptyList(), spu_id = "2002", sku_id = "3003", quantity = 1, item_id = "1")), "take-away").getOrThrow()
        }
        val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
        val vm = CheckoutViewModel(PrinterRepository(db.getPrinterDao(), Backend.api(PrinterApi::class.java)),
            CloudPrinterRepository(Backend.api(CloudPrinterApi::class.java)), users, shops, orders, checkout,
            ChangeScheduleNetSource(Backend.api(ChangeScheduleApi::class.java)), OnlinePayRepository(Backend.api(OnlinePayApi::class.java)))
        models += vm
        vm.initCheckout(activity, order.order_id!!, order.split_checkout_bill_id.orEmpty())
        awaitMain { vm.cashierStatus.value == LoadState.Completed }

        vm.startCardPayment(activity, "card_payment", "", "")
        vm.selectFullPayment()
        vm.addTipAndPay(activity)
        awaitMain { vm.payStatusState.value in listOf("pay_success", "pay_fail", "select_pay_type") }
        assertEquals(vm.qrStatus.value, "pay_success", vm.payStatusState.value)
        return runBlocking { orders.fetchOrderDetail("10001", order.order_id!!).getOrThrow().status!! }
    }

    private fun awaitMain(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    @Test
    fun aCardPaymentOnTheStripeReaderPaysTheOrder() {
        kioskPaysBy("stripe", "connect")
        // the reader as the hardware check connects it
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        val token = runBlocking { checkout.getStripeConnectionToken("10001").getOrThrow() }
        TerminalManager.setConnectionToken(token)
        TerminalManager.initTerminal(app)
        TerminalManager.discoverReaders2({ readers -> TerminalManager.connectBluetoothReader2(readers[0], token.location_id!!, {}, { throw it }) }, { throw it })
        try {
            assertEquals("PAID", payByCard())
        } finally {
            TerminalManager.disconnectReader2(true, {}, {})
        }
    }

    @Test
    fun aCardSaleOnThePaxTerminalPaysTheOrder() {
        kioskPaysBy("payments_hub", "pax_si")
        val simulator = PaxTerminalSimulator()
        val port = simulator.start()
        try {
            runBlocking {
                shops.savePaymentTerminalConfig("10001", PaymentTerminalConfigModel(name = "Counter PAX", brand = "Pax", connectType = "LAN",
                    ip = "127.0.0.1", port = port.toString(), platform = "payments_hub", method = "pax_si"))
            }
            assertEquals("PAID", payByCard())
            assertEquals(1, simulator.sales.size)
        } finally {
            simulator.stop()
        }
    }

    @Test
    fun tapToPayOnTheDevicesNfcPaysTheOrder() {
        kioskPaysBy("ipos_pays", "tap_to_pay")
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        runBlocking {
            shops.savePaymentTerminalConfig("10001", PaymentTerminalConfigModel(name = "Tap to Pay", brand = "Dejavoo", connectType = "NFC",
                ip = "", port = "", terminalId = "TPN-0001", description = "MC-0001", platform = "ipos_pays", method = "tap_to_pay"))
        }
        assertEquals("PAID", payByCard())
    }
}
