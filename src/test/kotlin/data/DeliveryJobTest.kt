package data

import android.app.Application
import com.fensaren.data.delivery.orderpin.repository.GetDeliverySettingErrorHandler
import com.fensaren.data.delivery.orderpin.repository.UpdateDeliverySettingErrorHandler
import com.fensaren.data.delivery.orderpin.request.DeliveryApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
    fun setUp() {
        Backend.start()
        Backend.signIn()
    }

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun deliveryIsSwitchedOnForAPlatformAndReadBack() = runBlocking {
        val api = Backend.api(DeliveryApi::class.java)
        assertEquals("closed", GetDeliverySettingErrorHandler(api, mapOf("shop_id" to "10001"))().data!!.service_status)
        assertEquals(0, UpdateDeliverySettingErrorHandler(api, mapOf("shop_id" to "10001", "service_status" to "open",
            "support_platform" to listOf(mapOf("platform" to "gofood", "status" to "on"))))().code)
        val setting = GetDeliverySettingErrorHandler(api, mapOf("shop_id" to "10001"))().data!!
        assertEquals("open", setting.service_status)
        assertEquals(listOf("gofood" to "on"), setting.support_platform!!.map { it.platform to it.status })
    }
}
