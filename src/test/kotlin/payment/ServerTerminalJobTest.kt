/*
 * Pays an order end to end through a backend-driven card terminal on the test backend. It lists
 * the shop's pay devices for one platform and method, takes the single connected device, then
 * prices and creates an order. Payment is started on that device, and the test reads the offline
 * pay result and the order's status. The repositories are getters, so each use builds a fresh one
 * over the backend started in setUp.
 */
package payment

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.checkout.model.offline_pay_result_status_paid_finish
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.checkout.repository.getPayDeviceList
import com.fensaren.data.checkout.repository.queryOfflinePayResultRequest
import com.fensaren.data.checkout.request.CheckoutApi
import com.fensaren.data.checkout.request.GhlPayApi
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.request.OrderApi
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

/**
 * Job 43: a card payment pushed by the backend to one of the shop's server-driven terminals (here
 * the Dejavoo SPIN one picked from the pay-device list) pays the order once the terminal reports it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServerTerminalJobTest {
    private val checkout get() = CheckoutRepository(ApplicationProvider.getApplicationContext(),
        Backend.api(CheckoutApi::class.java), Backend.api(GhlPayApi::class.java))
    private val orders get() = OrderRepository(Backend.api(OrderApi::class.java))

    @Before
    fun setUp() = Backend.startWithToken()

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun aPaymentOnTheChosenTerminalPaysTheOrder() = runBlocking {
        // checkConnect = true asks for each device's connection state along with the list.
        val devices = checkout.getPayDeviceList("10001", "ipos_pays", "spin", checkConnect = true).getOrThrow()
        // single() fails the test unless the list holds exactly one device.
        val spin = devices.single()
        assertTrue(spin.isConnect == true)

        val wrap = listOf(OrderCreateDishModel(emptyList(), emptyList(), spu_id = "2002", sku_id = "3003", quantity = 1, item_id = "1"))
        // The sub-total from pricing is the amount charged; the !! fails if the backend leaves it
        // out.
        val due = orders.calculateOrder("10001", "take-away", wrap).getOrThrow().sub_total!!
        val order = orders.createOrder("10001", wrap, "take-away").getOrThrow()
        // The payment names the chosen device by its device_id and asks for exactly the calculated
        // sub-total.
        val started = checkout.payOrder(shopId = "10001", orderId = order.order_id, currency = "MYR", roundAmount = due, payMethod = "spin",
            terminal_id = spin.device_id, queue_grouping_policy = null).getOrThrow()
        // The payment channel matches the platform the device list was queried with.
        assertEquals("ipos_pays", started.payment_channel)

        // The result is read once, with no polling, so the backend is expected to have finished
        // the payment by the time payOrder returns.
        val result = checkout.queryOfflinePayResultRequest(started.payment_record_id, "10001").data!!
        assertEquals(offline_pay_result_status_paid_finish, result.status)
        assertTrue(result.isFullyPaid)
        // The order itself must now read PAID, not just the payment record.
        assertEquals("PAID", orders.fetchOrderDetail("10001", order.order_id!!).getOrThrow().status)
    }
}
