/*
 * Opens the CRM coupon send list for one shop and CRM user. The router fills shopId and crmUserId,
 * and onCreate passes them to the view model's coupon load before it sets the Compose content.
 */
package com.fensaren.phone_order.crm_coupon.activity

import android.os.Bundle
import androidx.activity.viewModels
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.fensaren.phone_order.crm_coupon.view_model.CrmVipCouponSendListViewModel
import com.therouter.router.Autowired
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CrmVipCouponSendListActivity(
    @Autowired(name = "shop_id")
    var shopId: String? = "",

    @Autowired(name = "crm_user_id")
    var crmUserId: String? = "",
) : Hilt_CrmVipCouponSendListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModels() scopes the instance to this activity, but onCreate runs again after
        // recreation, so loadCouponList is called again each time.
        val viewModel: CrmVipCouponSendListViewModel by viewModels()
        // Null ids become empty strings here, so loadCouponList always receives non-null values.
        viewModel.loadCouponList(shopId ?: "", crmUserId ?: "")
        setComposeContent(content = CrmVipCouponSendListActivityLambdas.content)
    }

}
