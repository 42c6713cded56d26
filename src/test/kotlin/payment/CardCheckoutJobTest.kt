/*
 * Runs card payments through the checkout activity that CheckoutNavigator starts for a placed
 * order, as a signed-in user. Each test first sets the card platform and method in the backend's
 * kiosk setting, then reads it back into KioskThemeManager. payByCard drives the screen by its
 * text labels: credit, credit card if it is offered, a tip, then confirm. It waits on the view
 * model's pay status and returns the order's status from the backend. The PAX tests start a
 * PaxTerminalSimulator and save a terminal config pointing at its port; they count the simulator's
 * sales and check the single terminal payment the backend books.
 */
package payment

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.stripe.TerminalManager
import backend.BackendServer
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.checkout.repository.getStripeConnectionToken
import com.fensaren.data.checkout.repository.orderCheckoutLockSafely
import com.fensaren.data.checkout.request.CheckoutApi
import com.fensaren.data.checkout.request.GhlPayApi
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.model.detail.getPaymentInfo
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.request.OrderApi
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.shop.repository.getKioskSetting
import com.fensaren.data.shop.request.ExperienceModeApi
import com.fensaren.data.shop.request.ShopApi
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_checkout.checkout.view_model.paxTerminalFactory
import com.fensaren.phone_common.model.LoadState
import data.Backend
import data.SignedInBackend
import kiosk.theme.KioskThemeManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNfcAdapter
import report.CheckoutNavigator
import standin.pax.PaxTerminalSimulator
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Paying by card on the checkout screen that the placed order opens, in the running app against
 * the backend stand-in, with each kind of terminal the kiosk drives itself: job 41 the Stripe
 * reader, job 42 the PAX terminal (and the sale an order is still locked to when checkout opens
 * again), job 44 Tap to Pay on the device's NFC (and its time in the device's zone, job 80). A sale
 * on the kiosk's own terminal is booked with the tip chosen on the screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp")
class CardCheckoutJobTest : SignedInBackend() {
    /**
     * An empty compose rule, so the nodes it finds belong to whatever activity the scenario
     * launches.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val orders get() = OrderRepository(Backend.api(OrderApi::class.java))
    private val shops get() = ShopRepository(app, Backend.api(ShopApi::class.java), Backend.api(ExperienceModeApi::class.java))
    private val checkout get() = CheckoutRepository(app, Backend.api(CheckoutApi::class.java), Backend.api(GhlPayApi::class.java))
    /**
     * Null until openCheckout runs; tearDown closes it only if a test opened one.
     */
    private var scenario: ActivityScenario<CheckoutActivity>? = null

    @After
    fun tearDown() {
        scenario?.close()
    }

    /** The shop's kiosk setting (the back office's) pays cards by this platform and method; the kiosk keeps it as login does. */
    private fun kioskPaysBy(platform: String, method: String) = runBlocking {
        // Writes straight into the backend store's kiosk setting; getValue throws if the shop is
        // missing, and the cast fails if payment_setting is not a map.
        @Suppress("UNCHECKED_CAST")
        (BackendServer.store.shops.getValue("10001").kioskSetting["payment_setting"] as MutableMap<String, Any?>)
            .putAll(mapOf("bank_card_platform" to platform, "bank_card_method" to method))
        // Reads the setting back through the repository, so the kiosk holds what the backend now
        // serves.
        KioskThemeManager.updateSetting(shops.getKioskSetting("10001").data!!)
    }

    private fun placeOrder() = runBlocking {
        // One unit of one item, take-away; getOrThrow and !! fail the test if the order or its id
        // is missing.
        orders.createOrder("10001", listOf(OrderCreateDishModel(emptyList(), emptyList(), spu_id = "2002", sku_id = "3003", quantity = 1, item_id = "1")), "take-away").getOrThrow().order_id!!
    }

    private fun status(orderId: String) = runBlocking { orders.fetchOrderDetail("10001", orderId).getOrThrow().status }

    /** The placed order hands over to the checkout screen, which loads it. */
    private fun openCheckout(orderId: String) {
        // The navigator starts the screen from a throwaway activity. The started intent is taken
        // from the application's shadow and launched as a scenario, so the test can reach the
        // activity.
        CheckoutNavigator.openCheckout(Robolectric.buildActivity(ComponentActivity::class.java).setup().get(), orderId, "")
        scenario = ActivityScenario.launch(shadowOf(app).nextStartedActivity)
        waitFor { vm().cashierStatus.value == LoadState.Completed }
    }

    private fun vm(): CheckoutViewModel {
        var activity: CheckoutActivity? = null
        // onActivity runs the block before returning, so the captured activity is set when it is
        // read.
        scenario!!.onActivity { activity = it }
        return activity!!.viewModel
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            // idleFor moves the main looper's clock on by 100 ms, so delayed posts also run
            // between checks of the condition. After 20 seconds, check throws "timed out".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun text(id: Int) = app.getString(id)
    /**
     * Fetching nodes instead of asserting lets a missing label count as not shown rather than
     * fail.
     */
    private fun shown(label: String) = rule.onAllNodesWithText(label).fetchSemanticsNodes().isNotEmpty()
    private fun click(label: String) {
        rule.onNodeWithText(label).performClick()
        rule.waitForIdle()
    }

    /**
     * Set by payByCard from the view model after the tip is clicked, and read by
     * assertBookedWithTheChosenTip.
     */
    private var chosenTip = 0L

    /** A new order paid by card on the checkout screen, with the tip chosen by [tip] (none by default); its status after. */
    private fun payByCard(tip: String = text(R.string.checkout_no_tip), orderId: String = placeOrder()): String {
        openCheckout(orderId)
        click(text(R.string.kiosk_credit))
        // The credit-card choice is clicked only when the screen offers it.
        if (shown(text(R.string.kiosk_credit_card))) click(text(R.string.kiosk_credit_card))
        click(tip)
        chosenTip = vm().tipAmountState.value
        click(text(R.string.common_confirm))
        waitFor { vm().payStatusState.value == "pay_success" || vm().payStatusState.value == "pay_fail" }
        // On failure the view model's failure reason becomes the assertion message.
        assertEquals(vm().payFailReason.value, "pay_success", vm().payStatusState.value)
        return status(orderId)!!
    }

    @Test
    fun aCardPaymentOnTheStripeReaderPaysTheOrder() {
        kioskPaysBy("stripe", "connect")
        // the reader as the hardware check connects it
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
        val token = runBlocking { checkout.getStripeConnectionToken("10001").getOrThrow() }
        TerminalManager.setConnectionToken(token)
        TerminalManager.initTerminal(app)
        // (the scan goes on until a later one cancels it)
        TerminalManager.discoverReaders({ readers -> TerminalManager.connectBluetoothReader(readers[0], token.location_id!!, {}, { throw it }) }, {})
        try {
            assertEquals("PAID", payByCard())
        } finally {
            // Disconnects in finally, so a failed assertion still leaves no reader connected.
            TerminalManager.disconnectReader(true, {}, {})
        }
    }

    @Test
    fun withNoReaderConnectedTheGuestIsBackAtThePaymentMethods() {
        kioskPaysBy("stripe", "connect")
        val orderId = placeOrder()
        openCheckout(orderId)
        click(text(R.string.kiosk_credit))
        // No credit-card click here: with no reader the flow is expected to stop and return to
        // method selection.
        click(text(R.string.checkout_no_tip))
        click(text(R.string.common_confirm))
        waitFor { vm().payStatusState.value == "select_pay_type" }
        assertEquals(false, vm().isLoading.value)
        assertEquals("UNPAID", status(orderId))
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
            // "10%" is the tip button's label. One sale on the simulator means the terminal was
            // charged exactly once.
            assertEquals("PAID", payByCard("10%"))
            assertEquals(1, simulator.sales.size)
            assertBookedWithTheChosenTip("payments_hub")
        } finally {
            simulator.stop()
        }
    }

    /** The sale is booked on the kiosk's card channel with the tip chosen on the screen. */
    private fun assertBookedWithTheChosenTip(channel: String) {
        // single() fails if the backend booked no terminal payment or more than one.
        val booked = BackendServer.store.terminalPays.values.single()
        assertEquals(channel, booked.channel)
        assertEquals(chosenTip, booked.record!!.tips)
    }

    /** An order the kiosk locked to the PAX terminal for a sale (with the sale's paying info), as a kiosk that stopped then leaves it. */
    private fun lockedForPaxSale(simulator: PaxTerminalSimulator, charged: Boolean): String = runBlocking {
        kioskPaysBy("payments_hub", "pax_si")
        val port = simulator.start()
        shops.savePaymentTerminalConfig("10001", PaymentTerminalConfigModel(name = "Counter PAX", brand = "Pax", connectType = "LAN",
            ip = "127.0.0.1", port = port.toString(), platform = "payments_hub", method = "pax_si"))
        val orderId = placeOrder()
        // The pre-checkout gives the record id and the amount the backend expects, and both go
        // into the paying info stored with the lock.
        val pre = checkout.preCheckout(PreCheckoutModel(), "10001", orderId).getOrThrow()
        val paying = PaxEcrPayingModel(orderId = orderId, checkoutRecordId = pre.checkoutRecordId, requestEcrReferenceNumber = "ECR-9",
            requestTransactionAmount = pre.backend_receive_amount!!, deviceSn = simulator.serialNumber, deviceIp = "127.0.0.1", devicePort = port.toString())
        // Code 0 means the lock took; the paying info is stored as JSON, keyed to the simulator's
        // serial number.
        assertEquals(0, checkout.orderCheckoutLockSafely("10001", orderId, simulator.serialNumber, GsonUtils.toJson(paying)).code)
        // When charged, the sale is made directly on the terminal, which is connected and set up
        // before pay. The checkout screen never sees this sale; it must find it on reopening.
        if (charged) paxTerminalFactory().apply { connectTerminal("127.0.0.1", port.toString()); initPosLink(app) }.pay("1", paying).getOrThrow()
        orderId
    }

    @Test
    fun aSaleTheTerminalMadeIsFoundWhenTheCheckoutOpensAgain() {
        val simulator = PaxTerminalSimulator()
        try {
            val orderId = lockedForPaxSale(simulator, charged = true)
            openCheckout(orderId)
            waitFor { vm().payStatusState.value == "pay_success" || vm().payStatusState.value == "pay_fail" }
            assertEquals(vm().payFailReason.value, "pay_success", vm().payStatusState.value)
            assertEquals("PAID", status(orderId))
            // Still one sale after reopening, so the found sale was not charged a second time.
            assertEquals(1, simulator.sales.size)
        } finally {
            simulator.stop()
        }
    }

    @Test
    fun aSaleTheTerminalNeverMadeUnlocksTheOrderForAnotherPayment() {
        val simulator = PaxTerminalSimulator()
        try {
            val orderId = lockedForPaxSale(simulator, charged = false)
            openCheckout(orderId)
            // Waits until the backend has cleared the order's paying info and the screen shows no
            // status text; the order detail is fetched again on each poll.
            waitFor { runBlocking { orders.fetchOrderDetail("10001", orderId).getOrThrow().payingInfo } == null && vm().statusText.value.isEmpty() }
            assertEquals("select_pay_type", vm().payStatusState.value)
            assertEquals("UNPAID", status(orderId))
            assertEquals(0, simulator.sales.size)
        } finally {
            simulator.stop()
        }
    }

    /** The kiosk takes cards by Tap to Pay on the device's NFC, with the TPN and merchant code of its terminal setting. */
    private fun tapToPayOnTheDevice() {
        kioskPaysBy("ipos_pays", "tap_to_pay")
        // The feature flag, the hardware and an enabled adapter are all set, so the device reports
        // usable NFC.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        runBlocking {
            shops.savePaymentTerminalConfig("10001", PaymentTerminalConfigModel(name = "Tap to Pay", brand = "Dejavoo", connectType = "NFC",
                ip = "", port = "", terminalId = "TPN-0001", description = "MC-0001", platform = "ipos_pays", method = "tap_to_pay"))
        }
    }

    @Test
    fun tapToPayOnTheDevicesNfcPaysTheOrder() {
        tapToPayOnTheDevice()
        // the device's zone: the sale's time shows as the kiosk's clock reads, not as GMT's
        val zone = TimeZone.getDefault()
        // Kuala Lumpur is UTC+8. If payTime were written in GMT but parsed here in the default
        // zone, it would be off by eight hours and fail the two-minute check.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"))
        try {
            assertEquals("PAID", payByCard("10%"))
            assertBookedWithTheChosenTip("ipos_pays")
            // SimpleDateFormat parses in the default zone set above; the minutes-only format is
            // why the window is 120 seconds.
            val shownAt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(vm().tempPaymentDataInfo!!.payTime)!!.time
            assertTrue(abs(System.currentTimeMillis() - shownAt) < 120_000)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun tapToPayOnAPartlyPaidOrderChargesWhatIsLeft() {
        tapToPayOnTheDevice()
        // three wraps, two of them paid in cash at the counter: more is paid than is left
        val orderId = runBlocking {
            val id = orders.createOrder("10001", listOf(OrderCreateDishModel(emptyList(), emptyList(), spu_id = "2002", sku_id = "3003", quantity = 3, item_id = "1")),
                "take-away").getOrThrow().order_id!!
            // Two of the three units are settled in cash for 10_000, leaving the third for the
            // card.
            checkout.checkout(mapOf("order_id" to id, "shop_id" to "10001", "dishes_item_list" to listOf(mapOf("id" to "1", "quantity" to 2)),
                "payment_info_list" to listOf(mapOf("amount" to 10_000L, "enum" to "cash")))).getOrThrow()
            id
        }
        // The unpaid amount is read from the backend before paying, and the Tap to Pay sale must
        // charge exactly that.
        val left = runBlocking { orders.fetchOrderDetail("10001", orderId).getOrThrow().payment!!.getPaymentInfo()!!.unpaid_amount }
        assertEquals("PAID", payByCard(orderId = orderId))
        assertEquals(left, vm().tempPaymentDataInfo!!.amount)
    }
}
