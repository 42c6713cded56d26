/*
 * Places and pays orders inside a time window read from the clock around them, then checks the
 * report calls over that window. The reports covered are the in-store and online summaries,
 * income, top dishes, the by-type report and the print data. burger builds a dish line of any
 * quantity, and pay sends one cash payment against a stated due amount through CheckoutRepository.
 * The end time is taken after the last order call, so every order created in a test falls between
 * start and end.
 */
package data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.fensaren.data.checkout.repository.CheckoutRepository
import com.fensaren.data.checkout.request.CheckoutApi
import com.fensaren.data.checkout.request.GhlPayApi
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.order.request.OrderApi
import com.fensaren.data.report.repository.ReportRepository
import com.fensaren.data.report.repository.getIncomeReportApiCall
import com.fensaren.data.report.repository.inStoreCompletedOrderSummaryHandler
import com.fensaren.data.report.repository.inStoreOngoingOrderSummaryHandler
import com.fensaren.data.report.repository.topDishReport
import com.fensaren.data.report.model.order_report_trade_type_in_store
import com.fensaren.data.report.repository.OrderReportByDimensionTypeApiErrorHandler
import com.fensaren.data.report.repository.fetchReportPrintDataByTypes
import com.fensaren.data.report.repository.onlineCompletedOrderSummaryErrorHandler
import com.fensaren.data.report.repository.onlineOngoingOrderSummaryErrorHandler
import com.fensaren.data.order.model.confirm.OrderCreateResultModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Sales reports over a period, through the app's report calls, computed from orders placed and paid against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportJobTest {
    private val orders get() = OrderRepository(Backend.api(OrderApi::class.java))
    private val checkout get() = CheckoutRepository(ApplicationProvider.getApplicationContext(),
        Backend.api(CheckoutApi::class.java), Backend.api(GhlPayApi::class.java))

    /**
     * The same line as in the other order tests, SKU 3002 with one required and one optional
     * extra; qty sets the quantity.
     */
    private fun burger(qty: Int) = OrderCreateDishModel(listOf(ExtraParamsModel("4001", listOf("5001"))), listOf(ExtraParamsModel("4002", listOf("5003"))),
        spu_id = "2001", sku_id = "3002", quantity = qty, item_id = "1")

    @Before
    fun setUp() = Backend.startWithToken()

    @After
    fun tearDown() = Backend.stop()

    /**
     * The due amount goes in fare.pay_total and the cash in a single cash payment entry. Cash
     * above the due amount leaves change.
     */
    private suspend fun pay(o: OrderCreateResultModel, due: Long, cash: Long) = checkout.checkout(mapOf("order_id" to o.order_id, "shop_id" to "10001",
        "split_checkout_bill_id" to o.split_checkout_bill_id, "fare" to mapOf("pay_total" to due), "payment_info_list" to listOf(mapOf("amount" to cash, "enum" to "cash"))))

    @Test
    fun reportsSumThePeriodsPaidAndOpenOrders() = runBlocking {
        val start = System.currentTimeMillis()
        // paid: two burgers take-away, 4269 due, 5000 in cash; open: one burger in-store
        val paid = orders.createOrder("10001", listOf(burger(2)), "take-away").getOrThrow()
        // 4269 due against 5000 in cash leaves 731 in change.
        pay(paid, 4269L, 5000L).getOrThrow()
        orders.createOrder("10001", listOf(burger(1)), "in-store").getOrThrow()
        val end = System.currentTimeMillis()

        // These summary calls take shop ids as Ints in a list, while the order and by-type calls
        // take the shop id as a string.
        val completed = inStoreCompletedOrderSummaryHandler(start, end, listOf(10001)).data!!
        // Only the paid order counts toward paid amount and quantity; the open in-store order is
        // counted as unpaid on the next line.
        assertEquals(4269L, completed.paid_amount)
        assertEquals(1, completed.paid_quantity)
        assertEquals(1, inStoreOngoingOrderSummaryHandler(start, end, listOf(10001)).data!!.unpaid_order_quantity)

        val income = getIncomeReportApiCall(mapOf("start_time" to start, "end_time" to end, "shop_id_list" to listOf(10001))).data!!
        // change_total is 5000 - 4269 = 731, and the cash receipt is the 4269 due, not the 5000
        // tendered.
        assertEquals(731L, income.change_total)
        assertEquals(4269L, income.receive_items!!.single { it.channel == "cash" }.amount)

        val top = ReportRepository().topDishReport(mapOf("start_time" to start, "end_time" to end, "shop_id_list" to listOf(10001))).data!!
        // Three burger units were ordered in all, but the single top dish shows 2, the quantity of
        // the paid order.
        assertEquals(2, top.topn_statistics!!.items!!.single().sales_quantity)

        // This handler takes the shop id and both times as strings.
        val byType = OrderReportByDimensionTypeApiErrorHandler(mapOf("shop_id" to "10001", "start_time" to "$start", "end_time" to "$end"))().data!!
        // The window holds two orders in total, and one of them counts as valid.
        assertEquals(2 to 1, byType.total_quantity to byType.valid_quantity_total)
        // The open in-store order shows an amount of 0 beside the paid take-away order's 4269.
        assertEquals(mapOf("take-away" to 4269L, "in-store" to 0L), byType.items!!.associate { it.order_type to it.order_amount })
        // Both order types carry the in-store trade type.
        assertEquals(setOf(order_report_trade_type_in_store), byType.items!!.map { it.type }.toSet())

        // a period before the orders holds none of them
        assertEquals(0, inStoreCompletedOrderSummaryHandler(0, start - 1, listOf(10001)).data!!.paid_quantity)
    }

    @Test
    fun onlineOrdersHaveTheirOwnSummariesAndThePrintCountsCashNetOfChange() = runBlocking {
        val start = System.currentTimeMillis()
        // a GrabFood order paid at the counter (2159 due, 5000 in cash), another still open, and a kiosk order (4269 due, 5000 in cash)
        pay(orders.createOrder("10001", listOf(burger(1)), "take-away", third_party_delivery = "grabfood", pay_at_pickup = true).getOrThrow(), 2159L, 5000L).getOrThrow()
        // Left unpaid, this second GrabFood order is the one the online ongoing summary counts.
        orders.createOrder("10001", listOf(burger(1)), "take-away", third_party_delivery = "grabfood").getOrThrow()
        pay(orders.createOrder("10001", listOf(burger(2)), "take-away").getOrThrow(), 4269L, 5000L).getOrThrow()
        val end = System.currentTimeMillis()

        val online = onlineCompletedOrderSummaryErrorHandler(start, end, listOf(10001)).data!!
        // Only the paid GrabFood order counts here, one order for 2159; the kiosk order stays out
        // of the online summary.
        assertEquals(2159L to 1, online.paid_amount to online.paid_quantity)
        assertEquals(1, onlineOngoingOrderSummaryErrorHandler(start, end, listOf(10001)).data!!.unpaid_order_quantity)
        // The kiosk order is the only paid in-store order, at 4269.
        assertEquals(4269L, inStoreCompletedOrderSummaryHandler(start, end, listOf(10001)).data!!.paid_amount)

        val print = fetchReportPrintDataByTypes(mapOf("start_time" to start, "end_time" to end, "shop_id_list" to listOf(10001))).data!!
        // 10000 taken in cash, 2841 + 731 handed back
        assertEquals(listOf("cash" to 6428L), print.in_store_report!!.checkout_report!!.items!!.map { it.name to it.amount })
        // The online completed amount is the GrabFood order's 2159 due.
        assertEquals(2159L, print.online_report!!.completed!!.order_amount)
    }
}
