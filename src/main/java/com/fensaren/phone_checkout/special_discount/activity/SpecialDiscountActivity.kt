/*
 * Screen that takes dishes and special-discount settings as JSON strings, plus two tax flags, from
 * its route parameters. It parses the lists with Gson into model lists, hands them to an
 * activity-scoped view model, and then shows the Compose page. The four constructor fields start
 * with defaults. SpecialDiscountActivity__TheRouter__Autowired overwrites them by name when the
 * route supplies values.
 */
package com.fensaren.phone_checkout.special_discount.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.phone_checkout.special_discount.ui.page.SpecialDiscountPage
import com.fensaren.phone_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.phone_common.manage.call_service_notification.activity.GlobalNotificationActivity
import com.therouter.router.Autowired
import dagger.hilt.android.AndroidEntryPoint
import ext.isTrue

/**
 * Hilt injects into the activity through the Hilt_SpecialDiscountActivity base class that it
 * extends.
 */
@AndroidEntryPoint
class SpecialDiscountActivity(
    @Autowired(name = "dish_list")
    @JvmField
    var dishList: String? = "",
    @Autowired(name = "special_discount_setting_list")
    @JvmField
    var specialDiscountSettingList: String? = "",
    @Autowired(name = "is_dishes_inclusive_tax")
    @JvmField
    var isDishesInclusiveTax: Boolean? = false,
    @Autowired(name = "is_tax_discounted")
    @JvmField
    var isTaxDiscounted: Boolean? = false,
) : Hilt_SpecialDiscountActivity() {
    /**
     * The view model is scoped to this activity. It outlives recreation, so onCreate sets up the
     * dishes only while it holds none, and the discounts already given stay.
     */
    private val specialDiscountViewModel by viewModels<SpecialDiscountViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Gson needs the full List type because generic type arguments are erased at runtime, and
        // the anonymous TypeToken subclasses keep that type.
        if (specialDiscountViewModel.selectedDishes.isEmpty()) specialDiscountViewModel.setupDishes(
            isDishesInclusiveTax = isDishesInclusiveTax.isTrue(),
            paramsDiscountSettingList =
                GsonUtils
                    .fromJson<List<SpecialDiscountSettingModel>>(
                        specialDiscountSettingList,
                        object : TypeToken<List<SpecialDiscountSettingModel>>() {}.type,
                    ),
            paramsDishList = GsonUtils.fromJson<List<CheckoutSplitDishesModel>>(dishList, object : TypeToken<List<CheckoutSplitDishesModel>>() {}.type),
        )
        setComposeContent {
            SpecialDiscountPage()
        }
    }
}
