/*
 * Exercises the shop's delivery calls in two tests. The first round-trips a delivery setting
 * through the get and update error handlers. The second walks the GoFood relay calls from the
 * platform lookup through order list, detail, sync and driver time. AppConfig.regionCode is global
 * state that the second test sets, so tearDown clears it before Backend.stop. Within each test,
 * the assertions depend on the state left by the calls before them.
 */
package data

import android.app.Application
import app.common.AppConfig
import com.fensaren.data.delivery.go_food.getDeliveryPlatformStatusRequest
import com.fensaren.data.delivery.go_food.model.OrderType
import com.fensaren.data.delivery.go_food.pushDriverTime
import com.fensaren.data.delivery.go_food.pushOrderDetail
import com.fensaren.data.delivery.go_food.pushOrderList
import com.fensaren.data.delivery.go_food.querySyncOrderListRequest
import com.fensaren.data.delivery.orderpin.repository.GetDeliverySettingErrorHandler
import com.fensaren.data.delivery.orderpin.repository.UpdateDeliverySettingErrorHandler
import com.fensaren.data.delivery.orderpin.request.DeliveryApi
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.shop.repository.getDeliveryPlatformList
import com.fensaren.data.shop.repository.getDeliveryPlatformListInlined
import com.fensaren.data.shop.request.ExperienceModeApi
import com.fensaren.data.shop.request.ShopApi
import androidx.test.core.app.ApplicationProvider
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The shop's delivery switched on for GoFood and read back through the app's delivery setting calls. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeliveryJobTest {
    @Before
    fun setUp() = Backend.startWithToken()

    @After
    fun tearDown() {
        // Cleared after every test, because the GoFood test sets it and AppConfig keeps the value
        // beyond the test instance.
        AppConfig.regionCode = ""
        Backend.stop()
    }

    @Test
    fun deliveryIsSwitchedOnForAPlatformAndReadBack() = runBlocking {
        val api = Backend.api(DeliveryApi::class.java)
        // Both handlers are invoked as functions. Before any update, the setting reads closed.
        assertEquals("closed", GetDeliverySettingErrorHandler(api, mapOf("shop_id" to "10001"))().data!!.service_status)
        // A code of 0 marks the update as accepted. The body opens the service and lists gofood as
        // the one platform switched on.
        assertEquals(0, UpdateDeliverySettingErrorHandler(api, mapOf("shop_id" to "10001", "service_status" to "open",
            "support_platform" to listOf(mapOf("platform" to "gofood", "status" to "on"))))().code)
        val setting = GetDeliverySettingErrorHandler(api, mapOf("shop_id" to "10001"))().data!!
        assertEquals("open", setting.service_status)
        // Read back, the platform list holds exactly the one pair sent in the update.
        assertEquals(listOf("gofood" to "on"), setting.support_platform!!.map { it.platform to it.status })
    }

    @Test
    fun goFoodOrdersRelayedByTheAppAreAskedForUntilHeldAndFollowedUntilDone() = runBlocking {
        // the platforms served in the user's country, which login sets
        AppConfig.regionCode = "MY"
        // With region MY set, the status request lists grabfood and then foodpanda.
        assertEquals(listOf("grabfood", "foodpanda"), getDeliveryPlatformStatusRequest()!!.data!!.items.map { it.platform })
        val shops = ShopRepository(ApplicationProvider.getApplicationContext(), Backend.api(ShopApi::class.java), Backend.api(ExperienceModeApi::class.java))
        assertEquals(listOf("grabfood" to "GrabFood", "foodpanda" to "foodpanda"), shops.getDeliveryPlatformList("MY").data!!.platform_list!!.map { it.enum to it.name })
        // A region with no platforms yields an empty list, not null.
        assertEquals(emptyList<Any>(), shops.getDeliveryPlatformListInlined("SG").data!!.platform_list)

        // Ref.ObjectRef carries the raw orders JSON as pushOrderList's page argument. The same ref
        // is passed again at the later call.
        val page = Ref.ObjectRef<Any?>().apply { element = """{"orders":[{"id":"GF-1","status":"ongoing"},{"id":"GF-2","status":"completed"}]}""" }
        // Before any detail has been pushed, both order ids come back as requested.
        assertEquals(listOf("GF-1", "GF-2"), pushOrderList("10001", OrderType.ONGOING, page)!!.data!!.req_order_list!!.map { it.order_id })
        for (id in listOf("GF-1", "GF-2")) assertEquals(0, pushOrderDetail(mapOf("shop_id" to "10001", "order_id" to id,
            "origin_data" to mapOf("id" to id, "status" to if (id == "GF-1") "ongoing" else "completed")))!!.code)
        // Once each order's detail has been pushed, the same page yields an empty request list.
        assertEquals(emptyList<Any>(), pushOrderList("10001", OrderType.ONGOING, page)!!.data!!.req_order_list)
        // Only GF-1, pushed with status ongoing, is returned for syncing; GF-2 was pushed as
        // completed.
        assertEquals(listOf("GF-1"), querySyncOrderListRequest(mapOf("shop_id" to "10001"))!!.data!!.order_id_list!!.map { it.order_id })

        assertEquals(0, pushDriverTime(mapOf("shop_id" to "10001", "order_id" to "GF-1", "driver_arrival_at" to 1_735_700_000_000L))!!.code)
        // A driver time for GF-9, an order id never pushed, is refused with a non-zero code.
        assertNotEquals(0, pushDriverTime(mapOf("shop_id" to "10001", "order_id" to "GF-9", "driver_arrival_at" to 1_735_700_000_000L))!!.code)
    }
}
