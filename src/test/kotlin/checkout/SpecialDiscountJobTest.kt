package checkout

import android.app.Activity
import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.phone_checkout.R
import com.fensaren.phone_checkout.special_discount.ui.page.SpecialDiscountPage
import com.fensaren.phone_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job 48: pick dishes on the special discount page, apply a discount, save and return them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SpecialDiscountJobTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val dishes: List<CheckoutSplitDishesModel> = GsonUtils.fromJson(
        """[{"sub_order_id":"s1","id":"d1","quantity":2,"spu_name":"Burger","item_sale_price":1000,
             "dishesItem":{"id":"d1","fare":{"item_sale_price":1000,"item_price_tax":0}}},
            {"sub_order_id":"s1","id":"d2","quantity":1,"spu_name":"Tea","item_sale_price":500,
             "dishesItem":{"id":"d2","fare":{"item_sale_price":500,"item_price_tax":0}}}]""",
        object : TypeToken<List<CheckoutSplitDishesModel>>() {}.type
    )

    @Test
    fun staffDiscountOnTheBurgersIsReturnedWithTheDishes() {
        Utils.init(rule.activity.application)
        val vm = ViewModelProvider(rule.activity)[SpecialDiscountViewModel::class.java]
        rule.runOnUiThread {
            vm.setupDishes(false, listOf(SpecialDiscountSettingModel("Staff", "special_discount_ratio", "10")), dishes)
        }
        rule.setContent { SpecialDiscountPage() }
        val text = { id: Int -> rule.activity.getString(id) }

        rule.onNodeWithText("Burger").performClick()
        rule.onNodeWithText(text(R.string.pay_set_discount)).performClick()
        rule.onNodeWithText("Staff").performClick()
        rule.waitForIdle()

        // 10% of each 10.00 burger, the tea untouched.
        assertEquals(200L, vm.totalPrice.value)
        rule.onNodeWithText(text(R.string.pay_save_and_exit)).performClick()
        rule.waitForIdle()

        val activity = shadowOf(rule.activity)
        assertEquals(Activity.RESULT_OK, activity.resultCode)
        val returned: List<CheckoutSplitDishesModel> = GsonUtils.fromJson(
            activity.resultIntent.getStringExtra("dish_list"),
            object : TypeToken<List<CheckoutSplitDishesModel>>() {}.type
        )
        assertEquals(listOf(100L, 100L, null), returned.map { it.special_discount?.amount })
        assertEquals(listOf("Burger", "Burger", "Tea"), returned.map { it.spu_name })
    }
}
