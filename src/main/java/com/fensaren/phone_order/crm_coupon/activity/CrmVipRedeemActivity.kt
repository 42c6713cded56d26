/*
 * Shows the CRM VIP redeem screen for one user coupon and CRM user. configureWindow styles the
 * status bar from the theme. onCreate passes the router-filled userCouponId and crmUserId to the
 * view model's loadCoupon, then sets the Compose content.
 */
package com.fensaren.phone_order.crm_coupon.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.ui.graphics.toArgb
import com.blankj.utilcode.util.BarUtils
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipRedeemViewModel
import com.therouter.router.Autowired
import dagger.hilt.android.AndroidEntryPoint
import app.theme.ThemeColors

@AndroidEntryPoint
class CrmVipRedeemActivity(
    @Autowired(name = "user_coupon_id")
    var userCouponId: String = "",

    @Autowired(name = "crm_user_id")
    var crmUserId: String = "",
) : Hilt_CrmVipRedeemActivity() {

    /**
     * Passing false to setStatusBarLightMode gives light status bar icons. The bar colour is the
     * theme's colorState, converted to an ARGB int.
     */
    override fun configureWindow() {
        BarUtils.setStatusBarLightMode(this, false)
        BarUtils.setStatusBarColor(this, ThemeColors.colorState.toArgb())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this activity, and loadCoupon runs again on every onCreate,
        // including after recreation.
        val viewModel: CrmVipRedeemViewModel by viewModels()
        // Both fields are non-null Strings, so they pass straight through. If nothing was
        // injected, loadCoupon receives empty strings.
        viewModel.loadCoupon(userCouponId, crmUserId)
        setComposeContent(content = CrmVipRedeemActivityLambdas.content)
    }
}
