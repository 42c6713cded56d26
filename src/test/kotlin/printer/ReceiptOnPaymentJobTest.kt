package printer

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.printer2.ReceiptPrinter
import app.receipt.PrinterConnectionManager
import backend.BackendServer
import backend.list
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.request.OrderApi
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.shop.repository.getKioskSetting
import com.fensaren.data.shop.request.ExperienceModeApi
import com.fensaren.data.shop.request.ShopApi
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.OrderSetting
import com.fensaren.export_db.entity.PrintProductScope
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.export_db.entity.PrinterSetting
import com.fensaren.export_db.entity.ReceiptSetting
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity
import com.fensaren.phone_checkout.checkout.view_model.CheckoutViewModel
import com.fensaren.phone_common.model.LoadState
import data.Backend
import data.SignedInBackend
import kiosk.theme.KioskThemeManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import report.CheckoutNavigator
import standin.printer.StandInPrinter
import java.time.Duration

/**
 * Job 26 from the payment on: an order paid by card on the checkout screen prints its receipts from
 * the shop's templates on the kiosk's saved LAN printer, as that printer's receipt settings say.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp")
class ReceiptOnPaymentJobTest : SignedInBackend() {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var printer: StandInPrinter
    private lateinit var scenario: ActivityScenario<CheckoutActivity>

    @Before
    fun setUp() {
        printer = StandInPrinter.start()
        System.setProperty("printer.lan.port", printer.port.toString())
    }

    @After
    fun tearDown() {
        scenario.close()
        PrinterConnectionManager.disconnect(printer.host)
        printer.stop()
        System.clearProperty("printer.lan.port")
    }

    /** Runs the main looper, its clock too (the payment polls every two seconds), until the condition holds. */
    private fun waitFor(condition: () -> Boolean) {
        // A twenty-second cap; check throws "timed out" once it passes.
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            // idleFor moves the looper's clock 100 ms per round, so delayed tasks such as the
            // two-second payment poll run without real waiting; the sleep gives network threads
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun vm(): CheckoutViewModel {
        lateinit var vm: CheckoutViewModel
        // onActivity runs the block on the main thread before it returns, so the lateinit is set
        // by the time it is read.
        scenario.onActivity { vm = it.viewModel }
        return vm
    }

    private fun click(id: Int) {
        // The node is found by the exact text of the string resource; waitForIdle lets Compose
        // settle before the next step.
        rule.onNodeWithText(app.getString(id)).performClick()
        rule.waitForIdle()
    }

    @Test
    fun aPaidTakeAwayOrderPrintsItsReceiptCopiesAndTheKitchenReceiptOfItsProducts() {
        // two Classic Burgers with cheese and an Iced Lemon Tea, to take away
        val dishes = listOf(
            OrderCreateDishModel(listOf(ExtraParamsModel("4001", listOf("5001"))), listOf(ExtraParamsModel("4002", listOf("5003"))),
                spu_id = "2001", sku_id = "3002", quantity = 2, item_id = "1"),
            OrderCreateDishModel(listOf(), listOf(), spu_id = "2003", sku_id = "3004", quantity = 1, item_id = "2"),
        )
        val shops = ShopRepository(app, Backend.api(ShopApi::class.java), Backend.api(ExperienceModeApi::class.java))
        // The shop's kiosk setting from the backend goes into KioskThemeManager before the screen
        // opens; data!! fails the test if it is missing.
        KioskThemeManager.updateSetting(runBlocking { shops.getKioskSetting("10001").data!! })
        val created = runBlocking { OrderRepository(Backend.api(OrderApi::class.java)).createOrder("10001", dishes, "take-away").getOrThrow() }
        val orderId = created.order_id!!
        // openCheckout needs an activity to start from, so a bare ComponentActivity built by
        // Robolectric serves; a missing split bill id is passed as empty.
        CheckoutNavigator.openCheckout(Robolectric.buildActivity(ComponentActivity::class.java).setup().get(), orderId, created.split_checkout_bill_id.orEmpty())
        // The intent that openCheckout started is launched as a real scenario, so the view model
        // and buttons can be reached.
        scenario = ActivityScenario.launch(shadowOf(app).nextStartedActivity)
        // Payment buttons are only used after the cashier data has loaded.
        waitFor { vm().cashierStatus.value == LoadState.Completed }

        // The kiosk's LAN printer, saved as the add-printer screen saves it: a dine-in and two
        // take-away receipts, and a kitchen receipt of the burgers only; the app keeps it connected.
        val lan = PrinterEntity(
            sn = printer.host, name = "Counter", shop_id = "10001", printer_type = "lan", printer_brand = "universal", printer_mode = "text",
            print_setting = PrinterSetting(
                listOf(OrderSetting(listOf(ReceiptSetting("customer_dine_in", 1), ReceiptSetting("customer_take_away", 2)))),
                listOf(KitchenSetting("", false, PrintProductScope(false, spu_scope_values = listOf("2001")), listOf(ReceiptSetting("kitchen_preparation", 1)))),
            ),
        )
        runBlocking {
            // The printer is saved through the screen's own repository, as the add-printer screen
            // saves it; dispatchAsync is then given it to connect, and its callback is ignored.
            vm().printerRepository.savePrinter(lan)
            ReceiptPrinter.dispatchAsync(listOf(lan)) {}
        }
        waitFor { PrinterConnectionManager.isConnected(lan.sn, "universal") }

        click(R.string.kiosk_credit)
        click(R.string.kiosk_credit_card)
        click(R.string.checkout_no_tip)
        click(R.string.common_confirm)
        // Waiting for either outcome makes a failed payment end the wait at once, and the
        // assertion below shows payFailReason as its message.
        waitFor { vm().payStatusState.value == "pay_success" || vm().payStatusState.value == "pay_fail" }
        assertEquals(vm().payFailReason.value, "pay_success", vm().payStatusState.value)

        // Each receipt ends in a cut (GS V 66 0).
        val cut = "\u001DVB\u0000"
        // ISO-8859-1 maps each byte to one char, so control bytes survive. More than three pieces
        // means at least three cuts have arrived.
        waitFor { String(printer.received(), Charsets.ISO_8859_1).split(cut).size > 3 }
        // The text after the last cut holds no receipt, so it is dropped.
        val receipts = String(printer.awaitBytes(), Charsets.ISO_8859_1).split(cut).dropLast(1)
        // A take-away order prints only the take-away receipt in its two copies, plus one kitchen
        // receipt: 2 + 1 = 3. The dine-in setting prints nothing.
        assertEquals(3, receipts.size)
        // The first two pieces are the customer copies.
        for (receipt in receipts.take(2)) {
            assertTrue(receipt, receipt.contains("Demo Kiosk Cafe"))
            assertTrue(receipt, receipt.contains("001"))
            assertTrue(receipt, receipt.contains("2 x Classic Burger"))
            assertTrue(receipt, receipt.contains("1 x Iced Lemon Tea"))
            // two label tags on one template line
            assertTrue(receipt, receipt.contains("Cash / Card"))
        }
        val kitchen = receipts[2]
        // The kitchen scope holds only product 2001, so the kitchen receipt lists the burgers
        // without the tea or the shop name.
        assertTrue(kitchen, kitchen.contains("001") && kitchen.contains("2 x Classic Burger"))
        assertFalse(kitchen, kitchen.contains("Demo Kiosk Cafe") || kitchen.contains("Iced Lemon Tea"))

        // The shop's cloud printer takes the order too.
        waitFor { BackendServer.store.shop("10001").printer.list("print_jobs").any { it["order_id"] == orderId } }
    }
}
