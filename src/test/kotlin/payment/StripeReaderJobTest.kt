package payment

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.checkout2.CheckoutApiProvider
import app.stripe.TerminalManager
import com.fensaren.data.checkout.model.stripe_pay_status_paid_finish
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.checkout.repository.getStripeConnectionToken
import com.fensaren.data.checkout.repository.pollingStripePayResult
import com.fensaren.data.checkout.request.CheckoutApi
import com.fensaren.data.checkout.request.GhlPayApi
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.request.OrderApi
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.PaymentIntentStatus
import com.fensaren.data.pay.stripe.StripeBluetoothReaderStatus
import com.stripe.stripeterminal.external.models.Reader
import data.Backend
import com.stripe.stripeterminal.external.models.TerminalErrorCode
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 14: discover and connect the Stripe Bluetooth reader with the backend's connection token.
 * Job 41: a card payment on that reader pays the order.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StripeReaderJobTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        Backend.start()
        Backend.signIn()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun tearDown() {
        TerminalManager.disconnectReader2(true, {}, {})
        Backend.stop()
    }

    private fun discover(): List<Reader> {
        var found: List<Reader> = emptyList()
        TerminalManager.discoverReaders2({ found = it }, { throw it })
        return found
    }

    @Test
    fun theReaderIsFoundAndConnectsAtTheTokensLocation() {
        val token = runBlocking { CheckoutApiProvider().ghlPayApi().getStripePayConnectionToken("10001") }.data!!
        TerminalManager.setConnectionToken(token)
        TerminalManager.initTerminal(app)

        val readers = discover()
        assertEquals(1, readers.size)
        var connected: Reader? = null
        TerminalManager.connectBluetoothReader2(readers[0], token.location_id!!, { connected = it }, { throw it })

        assertEquals(readers[0].serialNumber, connected?.serialNumber)
        assertEquals(StripeBluetoothReaderStatus.connected, TerminalManager.readerStatus)
        assertTrue(TerminalManager.isConnected())

        TerminalManager.disconnectReader2(true, {}, {})
        assertFalse(TerminalManager.isConnected())
        assertNull(TerminalManager.connectionToken)
    }

    @Test
    fun anEmptySecretLeavesTheReaderDisconnected() {
        val token = runBlocking { CheckoutApiProvider().ghlPayApi().getStripePayConnectionToken("10001") }.data!!
        TerminalManager.setConnectionToken(token.copy(secret = null))
        TerminalManager.initTerminal(app)

        var error: TerminalException? = null
        TerminalManager.connectBluetoothReader2(discover()[0], token.location_id!!, { }, { error = it })

        assertEquals(TerminalErrorCode.CONNECTION_TOKEN_PROVIDER_ERROR, error?.errorCode)
        assertEquals(StripeBluetoothReaderStatus.disconnected, TerminalManager.readerStatus)
    }

    @Test
    fun aCardPaymentOnTheReaderPaysTheOrder() = runBlocking {
        val checkout = CheckoutRepository(app, Backend.api(CheckoutApi::class.java), Backend.api(GhlPayApi::class.java))
        val orders = OrderRepository(Backend.api(OrderApi::class.java))
        val token = checkout.getStripeConnectionToken("10001").getOrThrow()
        TerminalManager.setConnectionToken(token)
        TerminalManager.initTerminal(app)
        TerminalManager.connectBluetoothReader2(discover()[0], token.location_id!!, { }, { throw it })

        val wrap = listOf(OrderCreateDishModel(emptyList(), emptyList(), spu_id = "2002", sku_id = "3003", quantity = 1, item_id = "1"))
        val due = orders.calculateOrder("10001", "take-away", wrap).getOrThrow().sub_total!!
        val order = orders.createOrder("10001", wrap, "take-away").getOrThrow()
        val pre = checkout.preCheckout(PreCheckoutModel(amount = due), "10001", order.order_id).getOrThrow()

        var paid: PaymentIntent? = null
        TerminalManager.createPaymentIntent2(due, "MYR", token.account_id, null, null, mapOf("pre_checkout_id" to pre.checkoutRecordId),
            { created -> TerminalManager.collectPaymentMethod(created,
                { collected -> TerminalManager.confirmPaymentIntent2(collected, { paid = it }, { throw it }) }, { throw it }) },
            { throw it })
        assertEquals(PaymentIntentStatus.SUCCEEDED, paid?.status)
        assertEquals(due, paid?.amountReceived)

        assertEquals(stripe_pay_status_paid_finish, checkout.pollingStripePayResult(pre.checkoutRecordId, "10001").data?.status)
        assertEquals("PAID", orders.fetchOrderDetail("10001", order.order_id!!).getOrThrow().status)
    }
}
