/*
 * Follows an order from creation to paid through an online payment link. OrderRepository creates
 * the order, CreateOnlinePayErrorHandler makes the link, and queryOnlinePayWithErrorHandler reads
 * the payment result. Reading the link's URL is the customer's payment step. Both properties are
 * getters, so each access builds a new repository or API object.
 */
package data

import android.app.Application
import androidx.paging.PagingSource
import com.fensaren.data.online_pay.data_source.PayRecordListPagingSource
import com.fensaren.data.online_pay.repository.CreateOnlinePayErrorHandler
import com.fensaren.data.online_pay.repository.OnlinePayRepository
import com.fensaren.data.online_pay.repository.queryOnlinePayWithErrorHandler
import com.fensaren.data.online_pay.request.OnlinePayApi
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.request.OrderApi
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An order paid by the customer through an online payment link made with the app's online pay code. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnlinePayJobTest {
    private val orders get() = OrderRepository(Backend.api(OrderApi::class.java))
    private val api get() = Backend.api(OnlinePayApi::class.java)

    @Before
    fun setUp() = Backend.startWithToken()

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun paymentLinkPaidByTheCustomerClosesTheOrder() = runBlocking {
        // SKU 3002 at quantity 2, with one required extra and one optional extra, as in the other
        // order tests.
        val burger = OrderCreateDishModel(listOf(ExtraParamsModel("4001", listOf("5001"))), listOf(ExtraParamsModel("4002", listOf("5003"))),
            spu_id = "2001", sku_id = "3002", quantity = 2, item_id = "1")
        val orderId = orders.createOrder("10001", listOf(burger), "take-away").getOrThrow().order_id!!
        val link = CreateOnlinePayErrorHandler(OnlinePayRepository(api), mapOf("order_id" to orderId, "shop_id" to "10001")).execute().data!!
        // The query pairs the payment id from the link with the order and shop, and it is reused
        // for both result checks.
        val query = mapOf("payment_id" to link.paymentId!!, "order_id" to orderId, "shop_id" to "10001")
        assertEquals("pending", queryOnlinePayWithErrorHandler(api, query).data!!.paymentResult)

        // readText performs a plain HTTP GET on returnValue; the body is discarded.
        URL(link.returnValue).readText() // the customer opens the link and pays
        val paid = queryOnlinePayWithErrorHandler(api, query).data!!
        assertEquals("success", paid.paymentResult)
        // The successful payment also marks the order finished, and its detail reads PAID.
        assertTrue(paid.is_order_finished)
        assertEquals("PAID", orders.fetchOrderDetail("10001", orderId).getOrThrow().status)
        // PayRecordListPagingSource is configured through its mutable properties: api, pageSize
        // and params are all set before load.
        val records = PayRecordListPagingSource().also { it.api = api; it.pageSize = 20; it.params = mutableMapOf("order_id" to orderId, "shop_id" to "10001") }
        // The refresh's nextKey is asserted to be 2. The load size of 60 passed in the params is
        // separate from the source's pageSize of 20.
        assertEquals(2, (records.load(PagingSource.LoadParams.Refresh(null, 60, false)) as PagingSource.LoadResult.Page).nextKey)
    }
}
