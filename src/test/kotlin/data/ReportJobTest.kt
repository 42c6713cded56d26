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
import com.fensaren.data.report.model.order_report_trade_type_in_store
import com.fensaren.data.report.repository.OrderReportByDimensionTypeApiErrorHandler
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The day's orders split by order type through the app's report call against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportJobTest {
    private val orders get() = OrderRepository(Backend.api(OrderApi::class.java))
    private val checkout get() = CheckoutRepository(ApplicationProvider.getApplicationContext(),
        Backend.api(CheckoutApi::class.java), Backend.api(GhlPayApi::class.java))
    private val burger = OrderCreateDishModel(
        extra_needing_list = listOf(ExtraParamsModel("4001", listOf("5001"))),
        extra_option_list = listOf(ExtraParamsModel("4002", listOf("5003"))),
        spu_id = "2001", sku_id = "3002", quantity = 2, item_id = "1",
    )

    @Before
    fun setUp() {
        Backend.start()
        Backend.signIn()
    }

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun ordersOfTheDayAreSplitByOrderType() = runBlocking {
        val start = System.currentTimeMillis()
        val paid = orders.createOrder("10001", listOf(burger), "take-away").getOrThrow()
        checkout.checkout(mapOf("order_id" to paid.order_id, "shop_id" to "10001", "split_checkout_bill_id" to paid.split_checkout_bill_id,
            "fare" to mapOf("pay_total" to 4269L), "payment_info_list" to listOf(mapOf("amount" to 4269L, "enum" to "cash")))).getOrThrow()
        orders.createOrder("10001", listOf(burger), "in-store").getOrThrow()

        val report = OrderReportByDimensionTypeApiErrorHandler(mapOf("shop_id" to "10001", "start_time" to start.toString(),
            "end_time" to System.currentTimeMillis().toString(), "time_type" to "day"))().data!!
        assertEquals(4269L, report.total_amount)
        assertEquals(2 to 1, report.total_quantity to report.valid_quantity_total)
        val byType = report.items!!.associateBy { it.order_type }
        assertEquals(4269L to 1.0, byType.getValue("take-away").order_amount to byType.getValue("take-away").ratio)
        assertEquals(1 to 0, byType.getValue("in-store").order_quantity to byType.getValue("in-store").valid_order_quantity)
        assertEquals(setOf(order_report_trade_type_in_store), report.items!!.map { it.type }.toSet())
    }
}
