/*
 * Drives CheckoutActivity end to end under Robolectric against Backend. openCheckout loads the
 * kiosk setting and creates a two-burger order. It then lets CheckoutNavigator start checkout from
 * a bare activity and launches the intent that was recorded. The tests click through the Compose
 * UI, stepping the main looper with waitFor and the Compose clock with advanceTimeBy. They check
 * the view model, the order status fetched from the backend and the payments stored in
 * BackendServer.
 */
package checkout

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.request.OrderApi
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.shop.repository.getKioskSetting
import com.fensaren.data.shop.request.ExperienceModeApi
import com.fensaren.data.shop.request.ShopApi
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.checkout.activity.CheckoutActivity
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_order.place_order.activity.PlaceOrderActivity
import com.fensaren.phone_scan.activity.ScanActivity2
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
import report.CheckoutNavigator
import java.time.Duration

/**
 * Jobs 39, 40, 43 (the terminal picked for the kiosk), 45 and 46 on the checkout screen that the placed order opens (route
 * /phone_checkout/checkout), in the running app against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp")
class CheckoutScreenJobTest : SignedInBackend() {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * This is a getter, so each use builds a fresh OrderRepository over Backend's OrderApi.
     */
    private val orders get() = OrderRepository(Backend.api(OrderApi::class.java))
    private lateinit var scenario: ActivityScenario<CheckoutActivity>
    private lateinit var orderId: String

    // two Classic Burgers with cheese: 39.80 + 0.50 packing fee + 2.39 tax = 42.69
    private val burgers = listOf(OrderCreateDishModel(listOf(ExtraParamsModel("4001", listOf("5001"))),
        listOf(ExtraParamsModel("4002", listOf("5003"))), spu_id = "2001", sku_id = "3002", quantity = 2, item_id = "1"))

    @After
    fun tearDown() = scenario.close()

    /** Signs the kiosk's setting in as login does, places an order and lets it hand over to payment. */
    private fun openCheckout(scanPlatform: String = "") {
        val shops = ShopRepository(app, Backend.api(ShopApi::class.java), Backend.api(ExperienceModeApi::class.java))
        val setting = runBlocking { shops.getKioskSetting("10001").data!! }
        // When a platform is given, the payment setting is copied with that scan platform and the
        // qr method. Otherwise the fetched setting is used unchanged.
        KioskThemeManager.updateSetting(if (scanPlatform.isEmpty()) setting else setting.copy(payment_setting =
            setting.payment_setting!!.copy(scan_code_platform = scanPlatform, scan_code_method = "qr")))
        val created = runBlocking { orders.createOrder("10001", burgers, "take-away").getOrThrow() }
        orderId = created.order_id!!
        val ordering = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        CheckoutNavigator.openCheckout(ordering, orderId, created.split_checkout_bill_id.orEmpty())
        // Robolectric only records the started intent. The test checks that it targets
        // CheckoutActivity and then launches it itself.
        val handOver = shadowOf(app).nextStartedActivity
        assertEquals(CheckoutActivity::class.java.name, handOver.component?.className)
        scenario = ActivityScenario.launch(handOver)
        waitFor { vm().cashierStatus.value == LoadState.Completed }
    }

    private fun vm() = lateinitActivity().viewModel

    private fun lateinitActivity(): CheckoutActivity {
        var activity: CheckoutActivity? = null
        // onActivity runs the block on the main thread before it returns, so activity is already
        // set when it is read.
        scenario.onActivity { activity = it }
        return activity!!
    }

    /** Runs the main looper, its clock too (the payment polls every two seconds), until the condition holds. */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            // Each step advances the main looper's clock by 100 ms and runs what falls due, so
            // two-second polls make progress. The real 20-second deadline bounds the wait, and
            // check throws "timed out" once it passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)
    private fun click(label: String) {
        rule.onNodeWithText(label).performClick()
        rule.waitForIdle()
    }
    /**
     * Counts all matching nodes, so a label shown more than once still counts, where
     * onNodeWithText would fail.
     */
    private fun shown(label: String) = rule.onAllNodesWithText(label).fetchSemanticsNodes().isNotEmpty()

    /**
     * Reads the status from the backend, not from the screen.
     */
    private fun status() = runBlocking { orders.fetchOrderDetail("10001", orderId).getOrThrow().status }

    @Test
    fun payAtTheCashierShowsTheMealNumberThenGoesBackToOrdering() {
        openCheckout()
        assertEquals(orderId, lateinitActivity().orderId)
        // 42.69 is the burgers total worked out above.
        assertTrue(shown("42.69"))

        click(text(R.string.kiosk_pay_at_cashier))
        assertTrue(shown(text(R.string.kiosk_order_success)))
        assertTrue(shown("#001"))
        // The order is still UNPAID after the guest chooses to pay at the cashier.
        assertEquals("UNPAID", status())

        // the back-to-home button counts a minute down
        assertTrue(shown(text(R.string.kiosk_back_to_home_page, "60")))
        // Advancing the Compose clock by 1.1 seconds turns the label from 60 to 59, which click
        // then finds.
        rule.mainClock.advanceTimeBy(1_100)
        click(text(R.string.kiosk_back_to_home_page, "59"))
        // generateSequence drains every recorded intent until null, so the check passes if any of
        // them opens PlaceOrderActivity.
        waitFor { generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == PlaceOrderActivity::class.java.name } }
    }

    @Test
    fun creditCardWithACustomTipIsPaidOnThePickedTerminal() {
        // the shop's second GHL terminal, saved as the add-payment-terminal screen saves the one picked there
        runBlocking {
            // The ip GHL-T2 saved here is the deviceId that the charge must carry at the end.
            ShopRepository(app, Backend.api(ShopApi::class.java), Backend.api(ExperienceModeApi::class.java)).savePaymentTerminalConfig("10001",
                PaymentTerminalConfigModel(name = "GHL Terminal", brand = "GHL", connectType = "GHL", ip = "GHL-T2", port = "", platform = "ghl", method = "ecr"))
        }
        openCheckout()
        click(text(R.string.kiosk_credit))
        click(text(R.string.kiosk_credit_card))
        assertTrue(shown(text(R.string.checkout_leave_tip_question)))

        click("10%")
        // 10% of the 42.69 total is 426.9 hundredths, held as 427.
        assertEquals(427L, vm().tipAmountState.value)
        click(text(R.string.checkout_custom_tip))
        click("3")
        click("0")
        click("0")
        // the keypad's confirm key (the chosen preset tile carries a check mark too)
        rule.onAllNodesWithText("✓").onLast().performClick()
        // The keys 3, 0 and 0 replace the preset tip, giving 300.
        assertEquals(300L, vm().tipAmountState.value)
        click(text(R.string.common_confirm))

        waitFor { vm().payStatusState.value == "pay_success" || vm().payStatusState.value == "pay_fail" }
        // The fail reason is the assertion message, so a failed payment reports why it failed.
        assertEquals(vm().payFailReason.value, "pay_success", vm().payStatusState.value)
        rule.waitForIdle()
        assertTrue(shown(text(R.string.kiosk_pay_success)))
        assertEquals("PAID", status())
        // single requires exactly one terminal payment to have been stored.
        val charged = BackendServer.store.terminalPays.values.single()
        assertEquals(300L, charged.tips)
        assertEquals("GHL-T2", charged.deviceId)
    }

    @Test
    fun aRefusedPaymentShowsWhyAndGoesBackToThePaymentMethods() {
        openCheckout()
        // the counter cancels the order while the guest is at the kiosk
        runBlocking { orders.cancelOrder("10001", "cancel", orderId, "counter").getOrThrow() }
        click(text(R.string.kiosk_credit))
        click(text(R.string.kiosk_credit_card))
        click(text(R.string.checkout_no_tip))
        click(text(R.string.common_confirm))

        // Waits until the status leaves card, whatever it changes to.
        waitFor { vm().payStatusState.value != "card" }
        rule.waitForIdle()
        assertTrue(shown(text(R.string.kiosk_payment_fail)))
        assertTrue(shown("order is cancelled"))
        // With substring, this matches a node whose text contains the label.
        rule.onNodeWithText(text(R.string.kiosk_back_to_payment_page), substring = true).performClick()
        rule.waitForIdle()
        assertTrue(shown(text(R.string.kiosk_choose_payment_method)))
    }

    @Test
    fun theGuestsPaymentCodeIsScannedAndPays() {
        openCheckout(scanPlatform = "rm")
        val activity = lateinitActivity()
        // single requires the camera to be the only permission requested when checkout opened.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        click(text(R.string.order_scan_code))
        click(text(R.string.checkout_no_tip))
        click(text(R.string.common_confirm))
        assertTrue(shown(text(R.string.kiosk_show_pay_code_tips)))

        // the camera's analyzer hands the decoded code over from its own thread
        val analyzer = Thread { ScanActivity2.QrResultCallback(activity).invoke(480, 640, listOf("280012345678901234"), emptyList<Any>()) }
        analyzer.start()
        // join makes sure the callback has returned before waitFor starts stepping the looper.
        analyzer.join()
        waitFor { vm().payStatusState.value == "pay_success" || vm().payStatusState.value == "pay_fail" }
        assertEquals(vm().payFailReason.value, "pay_success", vm().payStatusState.value)
        assertEquals("PAID", status())
        // The channel must match the rm platform given to openCheckout.
        assertEquals("rm", BackendServer.store.terminalPays.values.single().channel)
    }

    @Test
    fun threeIdleMinutesCancelTheOrderAndBackLeavesCheckout() {
        openCheckout()
        // the back button counts three minutes down (a second and a frame a step)
        rule.mainClock.advanceTimeBy(185_000)
        waitFor { status() == "CANCELLED" }
        waitFor { generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == PlaceOrderActivity::class.java.name } }

        // The label ends at 0s once the countdown has run out.
        rule.onNodeWithText(text(R.string.kiosk_back) + " (0s)").performClick()
        assertTrue(shown(text(R.string.kiosk_return_will_cancel_order)))
        click(text(R.string.common_confirm))
        // Confirming the return finishes the checkout activity.
        assertTrue(lateinitActivity().isFinishing)
    }

    @Test
    fun theTipStepStaysWhenTheScreenIsRecreated() {
        openCheckout()
        click(text(R.string.kiosk_credit))
        click(text(R.string.kiosk_credit_card))
        // recreate destroys the activity and builds a new one, so vm reads the new instance's view
        // model.
        scenario.recreate()
        waitFor { vm().cashierStatus.value == LoadState.Completed }
        // The payment status must still be select_tip after recreation.
        assertEquals("select_tip", vm().payStatusState.value)
    }
}
