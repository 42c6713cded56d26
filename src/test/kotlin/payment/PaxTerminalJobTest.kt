package payment

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.checkout.request.CheckoutApi
import com.fensaren.data.checkout.request.GhlPayApi
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.request.OrderApi
import com.fensaren.data.pay.pax_si.exception.PaxReportEcrNotFoundException
import com.fensaren.data.pay.pax_si.model.PaxEcrPayingModel
import com.fensaren.data.shop.model.PaymentTerminalConfigModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.shop.request.ExperienceModeApi
import com.fensaren.data.shop.request.ShopApi
import com.fensaren.phone_checkout.checkout.view_model.paxTerminalFactory
import data.Backend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.pax.PaxTerminalSimulator

/**
 * Job 42: a card sale on the PAX terminal that the kiosk's terminal setting points at (the
 * simulated terminal on 127.0.0.1) pays the order; a retried sale is looked up in the terminal's
 * report instead of charging again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaxTerminalJobTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val simulator = PaxTerminalSimulator()
    private val shops get() = ShopRepository(app, Backend.api(ShopApi::class.java), Backend.api(ExperienceModeApi::class.java))
    private val checkout get() = CheckoutRepository(app, Backend.api(CheckoutApi::class.java), Backend.api(GhlPayApi::class.java))
    private val orders get() = OrderRepository(Backend.api(OrderApi::class.java))
    private val wrap = listOf(OrderCreateDishModel(emptyList(), emptyList(), spu_id = "2002", sku_id = "3003", quantity = 1, item_id = "1"))

    @Before
    fun setUp() = runBlocking {
        Backend.start()
        Backend.signIn()
        val port = simulator.start()
        shops.savePaymentTerminalConfig("10001", PaymentTerminalConfigModel(name = "Counter PAX", brand = "Pax", connectType = "LAN",
            ip = "127.0.0.1", port = port.toString(), platform = "payments_hub", method = "pax_si"))
    }

    @After
    fun tearDown() {
        simulator.stop()
        Backend.stop()
    }

    /** The terminal manager as the kiosk sets it up from the saved terminal setting. */
    private suspend fun connectedPax() = paxTerminalFactory().apply {
        val config = shops.getPaymentTerminalConfig("10001")!!
        connectTerminal(config.ip, config.port)
        assertEquals(simulator.serialNumber, initPosLink(app).getOrThrow().sn)
    }

    @Test
    fun aCardSaleOnTheTerminalPaysTheOrder() = runBlocking {
        val due = orders.calculateOrder("10001", "take-away", wrap).getOrThrow().sub_total!!
        val order = orders.createOrder("10001", wrap, "take-away").getOrThrow()
        val pre = checkout.preCheckout(PreCheckoutModel(amount = due), "10001", order.order_id).getOrThrow()

        val paying = PaxEcrPayingModel(orderId = order.order_id!!, checkoutRecordId = pre.checkoutRecordId,
            requestEcrReferenceNumber = "ECR-1", requestTransactionAmount = due)
        val sale = connectedPax().pay("1", paying).getOrThrow()
        assertEquals(due, sale.requestTransactionAmount)
        assertEquals("ECR-1", sale.ecrReferenceNumber)

        checkout.reportPayment("10001", order.order_id, "success", pre.checkoutRecordId).getOrThrow()
        assertEquals("PAID", orders.fetchOrderDetail("10001", order.order_id!!).getOrThrow().status)
    }

    @Test
    fun aRetriedSaleIsFoundInTheTerminalsReportAndNotChargedTwice() = runBlocking {
        val pax = connectedPax()
        val first = pax.pay("1", PaxEcrPayingModel(requestEcrReferenceNumber = "ECR-2", requestTransactionAmount = 1099)).getOrThrow()

        val address = shops.getPaymentTerminalConfig("10001")!!
        val retried = pax.pay("1", PaxEcrPayingModel(isRetryPay = true, requestEcrReferenceNumber = "ECR-2",
            requestTransactionAmount = 1099, deviceIp = address.ip, devicePort = address.port)).getOrThrow()
        assertEquals(first.globalUid, retried.globalUid)
        assertEquals(1, simulator.sales.size)

        val unknown = pax.pay("1", PaxEcrPayingModel(isRetryPay = true, requestEcrReferenceNumber = "ECR-3",
            deviceIp = address.ip, devicePort = address.port)).exceptionOrNull()
        assertTrue(unknown is PaxReportEcrNotFoundException)
    }
}
