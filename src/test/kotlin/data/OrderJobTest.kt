/*
 * Runs a take-away order through pricing, creation, detail and a cash checkout. It also checks
 * that a sold-out dish makes pricing fail with its line reported. Both repositories are built
 * fresh on each property access, while burger is one fixed dish line shared by both tests. The
 * first test's steps must run in order, because checkout needs the created order's id and split
 * bill id.
 */
package data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.checkout.model.isFullyPaid
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.checkout.request.CheckoutApi
import com.fensaren.data.checkout.request.GhlPayApi
import com.fensaren.data.order.exception.OrderDishesOutOfStockException
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.request.OrderApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A kiosk order priced, placed and paid through the app's repositories against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OrderJobTest {
    private val orders get() = OrderRepository(Backend.api(OrderApi::class.java))
    /**
     * CheckoutRepository takes the application context along with both CheckoutApi and GhlPayApi.
     */
    private val checkout get() = CheckoutRepository(ApplicationProvider.getApplicationContext(),
        Backend.api(CheckoutApi::class.java), Backend.api(GhlPayApi::class.java))

    // a double Classic Burger with cheese (priced per SKU) and its required doneness
    private val burger = OrderCreateDishModel(
        extra_needing_list = listOf(ExtraParamsModel("4001", listOf("5001"))),
        extra_option_list = listOf(ExtraParamsModel("4002", listOf("5003"))),
        spu_id = "2001", sku_id = "3002", quantity = 2, item_id = "1",
    )

    @Before
    fun setUp() = Backend.startWithToken()

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun takeAwayOrderIsPricedPlacedAndPaidInCashAtTheCounter() = runBlocking {
        // (1690 + 300) x 2 = 3980, + 50 package fee + 6% SST 239
        val priced = orders.calculateOrder("10001", "take-away", listOf(burger)).getOrThrow()
        assertEquals(3980L, priced.dishes_total)
        // 6% of 3980 is 238.8, rounded to 239. The tax is therefore on the dishes alone, and 3980
        // + 50 + 239 = 4269.
        assertEquals(4269L, priced.sub_total)

        val created = orders.createOrder("10001", listOf(burger), "take-away").getOrThrow()
        val unpaid = orders.fetchOrderDetail("10001", created.order_id!!).getOrThrow()
        // A newly created order reads UNPAID with pick-up code 001.
        assertEquals("UNPAID", unpaid.status)
        assertEquals("001", unpaid.pick_up_code)

        // 5000 in cash is tendered against the 4269 due, with pay_total sent in fare alongside the
        // payment list.
        val paid = checkout.checkout(mapOf("order_id" to created.order_id, "shop_id" to "10001",
            "split_checkout_bill_id" to created.split_checkout_bill_id, "fare" to mapOf("pay_total" to 4269L),
            "payment_info_list" to listOf(mapOf("amount" to 5000L, "enum" to "cash")))).getOrThrow()
        assertTrue(paid.isFullyPaid)
        assertEquals("PAID", orders.fetchOrderDetail("10001", created.order_id!!).getOrThrow().status)
    }

    @Test
    fun soldOutDishIsRefusedWithItsLine() = runBlocking {
        val smoothie = OrderCreateDishModel(emptyList(), emptyList(), spu_id = "2004", sku_id = "3005", quantity = 1, item_id = "7")
        val failure = orders.calculateOrder("10001", "in-store", listOf(burger, smoothie)).exceptionOrNull()
        assertEquals(listOf("7"), (failure as OrderDishesOutOfStockException).failedDishesItems.map { it.item_id })
    }
}
