/*
 * Drives back-office order work through OrderRepository, its error-handler helpers and the list
 * view models. It covers table sub-orders being listed, confirmed, marked abnormal and cancelled;
 * an open-price dish priced after ordering; and delivery-platform orders forming the online
 * history. The view models only supply query maps from loadOrderPage, which the tests pass to
 * paging sources on orders.orderApi. Each test asserts on state its earlier calls left behind, so
 * the call order matters.
 */
package data

import android.app.Application
import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.order.data_source.OnlineOrderListPagingSource
import com.fensaren.data.order.data_source.SubOrderListPagingSource
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.repository.TableOrderAddDishesErrorHandler
import com.fensaren.data.order.repository.getOnlineOrderDetail
import com.fensaren.data.order.repository.historyOnlineOrderCancelCall
import com.fensaren.data.order.repository.historyOnlineOrderCancelRequest
import com.fensaren.data.order.repository.subOrderCancelAllWithErrorHandling
import com.fensaren.data.order.repository.subOrderCancelRequest
import com.fensaren.data.order.repository.subOrderConfirmAllRequest
import com.fensaren.data.order.repository.subOrderConfirmApiErrorHandler
import com.fensaren.data.order.repository.subOrderMarkAbnormalApiErrorHandler
import com.fensaren.data.order.repository.updateDishesOpenPriceWithErrorHandler
import com.fensaren.data.order.request.OrderApi
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.shop.request.ExperienceModeApi
import com.fensaren.data.shop.request.ShopApi
import com.fensaren.data.user.model.User
import com.fensaren.phone_order.main_order.view_model.HistoryOnlineOrderViewModel
import com.fensaren.phone_order.main_order.view_model.NewOrderViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Back-office order jobs through the app's order repository and list view models against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OrderManagementJobTest {
    /**
     * A getter, so the application context is fetched at each use.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val orders get() = OrderRepository(Backend.api(OrderApi::class.java))

    // a Classic Burger double with cheese and its doneness: 1990
    private val burger = OrderCreateDishModel(listOf(ExtraParamsModel("4001", listOf("5001"))), listOf(ExtraParamsModel("4002", listOf("5003"))),
        spu_id = "2001", sku_id = "3002", quantity = 1, item_id = "1")

    @Before
    fun setUp() = Backend.startWithToken()

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun guestSubOrdersAreListedByTheirOwnStatusAndConfirmedOrCancelledOneByOneOrTogether() = runBlocking {
        // a guest orders three times at table A1 on the shop's e-menu
        val first = orders.createOrder("10001", listOf(burger), "in-store", table_id = "12001", channel = "e-menu").getOrThrow()
        // One order id is shared by all three sub-orders; the first create also returns the first
        // sub-order id.
        val order = first.order_id!!
        // A local builder for an add-dishes handler on the same order. Each invocation adds one
        // burger as a new sub-order and returns its id.
        fun more() = TableOrderAddDishesErrorHandler(orders, mapOf("shop_id" to "10001", "order_id" to order, "channel" to "e-menu",
            "dishes_items" to listOf(burger)))
        val second = more()().data!!.sub_order_id!!
        val third = more()().data!!.sub_order_id!!
        // currentUser is set to a User for shop 10001 before any loadOrderPage call.
        val newOrders = NewOrderViewModel(orders, Backend.users).apply { currentUser = User(shopId = "10001") }
        // the new-order list, page by page of 8 until a page comes back empty
        suspend fun listed(status: String): List<String> {
            // Selects exactly the filter whose value equals status and deselects all the others.
            newOrders.statusFilters.forEach { it.isSelected = it.value == status }
            // The query map is rebuilt from the view model on every call, so it follows the filter
            // just selected.
            val source = SubOrderListPagingSource().apply { api = orders.orderApi; queryParams = newOrders.loadOrderPage().toMutableMap() }
            var page = source.load(PagingSource.LoadParams.Refresh(null, 8, false)) as PagingSource.LoadResult.Page
            val all = page.data.toMutableList()
            // Appends pages from each nextKey until it is null, collecting the sub-orders from
            // every page.
            while (page.nextKey != null) all += (source.load(PagingSource.LoadParams.Append(page.nextKey!!, 8, false)) as PagingSource.LoadResult.Page).also { page = it }.data
            return all.map { it.sub_order_id }
        }
        // Newest first: third, second and then the first sub-order, all still unconfirmed.
        assertEquals(listOf(third, second, first.sub_order_id), listed("UNCONFIRMED"))

        assertEquals(0, orders.subOrderConfirmApiErrorHandler("10001", first.sub_order_id!!).code)
        // After the first sub-order is confirmed, the empty-status listing still returns all three
        // in the same order.
        assertEquals(listOf(third, second, first.sub_order_id), listed(""))
        // Second, still unconfirmed, is marked abnormal. The next two listings show first alone as
        // confirmed and second alone as abnormal.
        assertEquals(0, orders.subOrderMarkAbnormalApiErrorHandler(second).code)
        assertEquals(listOf(first.sub_order_id), listed("CONFIRMED"))
        assertEquals(listOf(second), listed("ABNORMAL"))
        // Confirming second and third together also confirms the abnormal one, so all three then
        // list as CONFIRMED.
        assertEquals(0, orders.subOrderConfirmAllRequest("10001", order, listOf(second, third)).code)
        assertEquals(listOf(third, second, first.sub_order_id), listed("CONFIRMED"))

        // one sub-order turned down, then the other two together: the order goes with them
        assertEquals(0, orders.subOrderCancelRequest(third).code)
        // A repeat cancel of the same sub-order is refused with a non-zero code.
        assertNotEquals(0, orders.subOrderCancelRequest(third).code)
        assertEquals(listOf(third), listed("CANCELLED"))
        // With third cancelled, the order keeps the two remaining burgers: 2 x 1990 = 3980.
        assertEquals(2 * 1990L, orders.fetchOrderDetail("10001", order).getOrThrow().fare!!.dishes_total)
        // Cancelling the last two sub-orders together leaves none active, and the whole order then
        // reads CANCELLED.
        assertEquals(0, orders.subOrderCancelAllWithErrorHandling("10001", order, listOf(first.sub_order_id, second)).code)
        assertEquals("CANCELLED", orders.fetchOrderDetail("10001", order).getOrThrow().status)
    }

    @Test
    fun anOpenPriceDishIsPricedAtTheCounter() = runBlocking {
        // SKU 3009 at two units is the open-price dish. Its item_id 9 is what the price update
        // targets.
        val fish = OrderCreateDishModel(emptyList(), emptyList(), spu_id = "2007", sku_id = "3009", quantity = 2, item_id = "9")
        val created = orders.createOrder("10001", listOf(fish, burger), "take-away", channel = "pos").getOrThrow()
        val api = Backend.api(OrderApi::class.java)
        assertEquals(0, updateDishesOpenPriceWithErrorHandler(api, "10001", created.order_id!!, "9", 2500L, null).code)
        // the burger has a set price
        assertNotEquals(0, updateDishesOpenPriceWithErrorHandler(api, "10001", created.order_id!!, "1", 100L, null).code)
        // 2 x 2500 + 1990 = 6990: the open price applies per unit, and the burger keeps its set
        // price after the refused update.
        assertEquals(2 * 2500L + 1990L, orders.fetchOrderDetail("10001", created.order_id!!).getOrThrow().fare!!.dishes_total)
    }

    @Test
    fun ordersKeyedInForADeliveryPlatformMakeTheOnlineHistory() = runBlocking {
        // third_party_delivery and pickup_code tag the order with a platform and with the meal
        // number the history shows.
        val grab = orders.createOrder("10001", listOf(burger), "take-away", third_party_delivery = "grabfood", pickup_code = "GF-88").getOrThrow().order_id!!
        val panda = orders.createOrder("10001", listOf(burger), "take-away", third_party_delivery = "foodpanda", pickup_code = "FP-12").getOrThrow().order_id!!
        val inStore = orders.createOrder("10001", listOf(burger), "take-away").getOrThrow().order_id!!
        // Only panda is cancelled here, with a reason text. grab stays unpaid, and inStore has no
        // platform.
        orders.cancelOrder("10001", "other", panda, "rider never came").getOrThrow()

        val shops = ShopRepository(app, Backend.api(ShopApi::class.java), Backend.api(ExperienceModeApi::class.java))
        val history = HistoryOnlineOrderViewModel(orders, shops, Backend.users).apply { currentUser = User(shopId = "10001") }
        // Each call builds a new paging source from the view model's current query, so the later
        // listing sees the later cancellation.
        suspend fun listed() = (OnlineOrderListPagingSource(orders.orderApi, history.loadOrderPage().toMutableMap())
            .load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page).data
        val page = listed()
        // finished orders only: the unpaid GrabFood order is still to pay
        assertEquals(listOf(panda to "cancelled"), page.map { it.order_id to it.status })
        // meal_number carries the pickup_code given when the order was created.
        assertEquals(listOf("foodpanda" to "FP-12"), page.map { it.platform to it.meal_number })

        val detail = orders.getOnlineOrderDetail(grab).data!!
        assertEquals("to_pay" to "grabfood", detail.status to detail.platform)
        // 1990 + 50 package fee + 6% SST 119
        assertEquals(2159L, detail.fare.total_display)
        assertEquals(listOf("Classic Burger" to 1), detail.dishes_item_info!!.items.map { it.name to it.quantity })

        // the GrabFood order is cancelled once; a second cancel, or one of an in-store order, is refused
        assertEquals(0, orders.historyOnlineOrderCancelCall("10001", grab).code)
        // The repeat through historyOnlineOrderCancelRequest is refused, since grab has just been
        // cancelled.
        assertNotEquals(0, orders.historyOnlineOrderCancelRequest("10001", grab).code)
        assertNotEquals(0, orders.historyOnlineOrderCancelCall("10001", inStore).code)
        assertEquals("cancelled", orders.getOnlineOrderDetail(grab).data!!.status)
        // grab now lists after panda, and both read cancelled.
        assertEquals(listOf(panda to "cancelled", grab to "cancelled"), listed().map { it.order_id to it.status })
    }
}
