/*
 * Checks coupon redemption and sending through CRMRepository, built over the API class that
 * Backend.api returns. Backend.startWithToken runs before each test and Backend.stop after it. The
 * single test chains its calls, so each coupon count it asserts depends on the redeem or send just
 * before it.
 */
package data

import android.app.Application
import com.fensaren.data.crm.exception.CrmRedeemCouponStateException
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.crm.request.CRMApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A member's coupons redeemed and sent through the app's CRM repository against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CrmJobTest {
    /**
     * This is a getter, not a stored field, so each use of crm builds a new CRMRepository. The
     * count changes asserted below are therefore seen across separate repository instances.
     */
    private val crm get() = CRMRepository(Backend.api(CRMApi::class.java))

    @Before
    fun setUp() = Backend.startWithToken()

    @After
    fun tearDown() = Backend.stop()

    @Test
    fun aCouponIsRedeemedOnceAndSentCouponsCountAsUsable() = runBlocking {
        assertEquals(1, crm.getUserCouponCount("40001", "10001").getOrThrow())
        assertTrue(crm.redeemCoupon("30001", "60001", "20001", "Kiosk 1", shopId = "10001").isSuccess)
        // Redeeming the same coupon a second time must come back as a failed Result holding
        // CrmRedeemCouponStateException.
        assertTrue(crm.redeemCoupon("30001", "60001", "20001", "Kiosk 1", shopId = "10001").exceptionOrNull() is CrmRedeemCouponStateException)
        assertEquals(0, crm.getUserCouponCount("40001", "10001").getOrThrow())

        // Sending coupon 50002 to member 40001 brings the usable count from 0 back to 1.
        assertTrue(crm.sendCoupon("30001", "50002", "20001", "Kiosk 1", "10001", listOf("40001")).isSuccess)
        assertEquals(1, crm.getUserCouponCount("40001", "10001").getOrThrow())
    }
}
