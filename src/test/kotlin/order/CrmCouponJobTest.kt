/*
 * Opens the CRM coupon screens for member 40001 through ActivityScenario on the signed-in backend
 * and drives their Compose UI. On the redeem screen, the member's pending coupon is redeemed
 * through two clicks. On the send screen, a coupon is sent, and then the server's store is
 * checked. open launches an activity and returns its view model, and waitFor runs the main looper
 * and Compose until a condition holds. clickLast picks the last node with a given label, so the
 * confirmation dialog's button is chosen over the list's.
 */
package order

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.fensaren.phone_order.R
import com.fensaren.phone_order.crm_coupon.activity.CrmVipCouponSendListActivity
import com.fensaren.phone_order.crm_coupon.activity.CrmVipRedeemActivity
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipCouponSendListViewModel
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipRedeemViewModel
import data.SignedInBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Jobs 50-51: a member's coupon redeemed (route /phone_order/crm_vip_redeem) and a coupon sent to
 * the member (route /phone_order/crm_vip_coupon_send_list), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1080dp-h1920dp")
class CrmCouponJobTest : SignedInBackend() {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Context>()
    /**
     * This is kept so tearDown can close whichever activity open launched. It stays null when a
     * test launched none.
     */
    private var scenario: ActivityScenario<*>? = null

    @After
    fun tearDown() {
        scenario?.close()
    }

    /** Starts the screen and hands back its view model. */
    private fun <A : ComponentActivity, V : ViewModel> open(activity: Class<A>, model: Class<V>, intent: Intent.() -> Unit): V {
        val launched = ActivityScenario.launch<A>(Intent(app, activity).apply(intent))
        scenario = launched
        var vm: V? = null
        // onActivity runs the block on the main thread and returns only after it finishes, so vm
        // is set before it is returned. The provider hands back the view model held for that
        // activity.
        launched.onActivity { vm = ViewModelProvider(it)[model] }
        return vm!!
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            // Each round idles the main looper, where network results are posted, then idles
            // Compose. The check throws once 20 s have passed.
            shadowOf(Looper.getMainLooper()).idle()
            rule.waitForIdle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun text(id: Int) = app.getString(id)
    private fun clickLast(label: String) {
        // Index size - 1 is the last matching node. With no match the index is -1, and the lookup
        // fails.
        rule.onAllNodesWithText(label).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
        rule.waitForIdle()
    }

    @Test
    fun theMembersCouponIsRedeemedFromTheList() {
        val vm = open(CrmVipRedeemActivity::class.java, CrmVipRedeemViewModel::class.java) { putExtra("crm_user_id", "40001") }
        waitFor { vm.pendingCount.value == 1 && rule.onAllNodesWithText("RM5 off").fetchSemanticsNodes().isNotEmpty() }
        // The first redeem click opens the confirmation naming the coupon. The second click hits
        // that dialog's redeem button, which is the last node with the label.
        clickLast(text(R.string.crm_vip_redeem))
        rule.onNodeWithText(text(R.string.crm_vip_coupon_redeem)).assertExists()
        clickLast(text(R.string.crm_vip_redeem))
        waitFor { vm.message.value.isNotEmpty() }

        assertEquals(text(R.string.crm_vip_redeem_successfully), vm.message.value)
        // Coupon 60001 is marked used in the server's store, and the pending count then drops to
        // 0.
        assertEquals("used", BackendServer.store.userCoupons.first { it["id"] == "60001" }["status"])
        waitFor { vm.pendingCount.value == 0 }
    }

    @Test
    fun aCouponIsSentToTheMember() {
        val vm = open(CrmVipCouponSendListActivity::class.java, CrmVipCouponSendListViewModel::class.java) {
            putExtra("shop_id", "10001")
            putExtra("crm_user_id", "40001")
        }
        waitFor { rule.onAllNodesWithText("10% off").fetchSemanticsNodes().isNotEmpty() }
        clickLast(text(R.string.crm_vip_send))
        clickLast(text(R.string.crm_vip_send))
        waitFor { vm.message.value.isNotEmpty() }

        assertEquals(text(R.string.common_success), vm.message.value)
        // After the send, member 40001 holds unused coupons 50001 and 50002, in that order.
        assertEquals(listOf("50001", "50002"), BackendServer.store.userCoupons.filter { it["user_id"] == "40001" && it["status"] == "unused" }.map { it["coupon_id"] })
    }
}
