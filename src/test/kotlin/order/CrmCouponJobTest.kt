package order

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import backend.BackendServer
import com.blankj.utilcode.util.Utils
import com.fensaren.data.crm.repository.CRMRepository
import com.fensaren.data.crm.request.CRMApi
import com.fensaren.data.user.repository.UserRepository
import com.fensaren.data.user.request.UserApi
import com.fensaren.phone_common.model.LoadState
import com.fensaren.phone_order.R
import com.fensaren.phone_order.crm_coupon.ui.page.CrmVipCouponSendListPage
import com.fensaren.phone_order.crm_coupon.ui.page.CrmVipRedeemPage
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipCouponSendListViewModel
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipRedeemViewModel
import data.Backend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Jobs 50-51: a member's coupon redeemed and a coupon sent to the member, on the CRM pages with
 * their view models built as the component builds them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1080dp-h1920dp")
class CrmCouponJobTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val users get() = UserRepository(rule.activity, Backend.api(UserApi::class.java))
    private val crm get() = CRMRepository(Backend.api(CRMApi::class.java))

    @Before
    fun setUp() {
        Utils.init(rule.activity.application)
        Backend.start()
        val user = Backend.login("123456").data!!
        runBlocking { users.saveUser(user) }
    }

    @After
    fun tearDown() = Backend.stop()

    private fun <T : ViewModel> viewModelOf(type: Class<T>, make: () -> T): T =
        ViewModelProvider(rule.activity, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <V : ViewModel> create(modelClass: Class<V>): V = make() as V
        })[type]

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            rule.waitForIdle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun text(id: Int) = rule.activity.getString(id)

    @Test
    fun theMembersCouponIsRedeemedFromTheList() {
        val vm = viewModelOf(CrmVipRedeemViewModel::class.java) { CrmVipRedeemViewModel(users, crm) }
        rule.runOnUiThread { vm.loadCoupon("", "40001") }
        rule.setContent { CrmVipRedeemPage() }
        waitFor { vm.loadState.value == LoadState.Completed && vm.pendingCount.value == 1 }
        waitFor { rule.onAllNodesWithText("RM5 off").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText(text(R.string.crm_vip_redeem)).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        rule.waitForIdle()
        rule.onNodeWithText(text(R.string.crm_vip_coupon_redeem)).assertExists()
        rule.onAllNodesWithText(text(R.string.crm_vip_redeem)).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        waitFor { vm.message.value.isNotEmpty() }

        assertEquals(text(R.string.crm_vip_redeem_successfully), vm.message.value)
        assertEquals("used", BackendServer.store.userCoupons.first { it["id"] == "60001" }["status"])
        waitFor { vm.pendingCount.value == 0 }
    }

    @Test
    fun aCouponIsSentToTheMember() {
        val vm = viewModelOf(CrmVipCouponSendListViewModel::class.java) { CrmVipCouponSendListViewModel(users, crm) }
        rule.runOnUiThread { vm.loadCouponList("10001", "40001") }
        rule.setContent { CrmVipCouponSendListPage() }
        waitFor { rule.onAllNodesWithText("10% off").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText(text(R.string.crm_vip_send)).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        rule.waitForIdle()
        rule.onAllNodesWithText(text(R.string.crm_vip_send)).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        waitFor { vm.message.value.isNotEmpty() }

        assertEquals(text(R.string.common_success), vm.message.value)
        assertEquals(listOf("50001", "50002"), BackendServer.store.userCoupons.filter { it["user_id"] == "40001" && it["status"] == "unused" }.map { it["coupon_id"] })
    }
}
