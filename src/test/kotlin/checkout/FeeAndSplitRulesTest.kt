/*
 * Checks the pure money rules of FeeCalculator, AmountRounder and SplitCheckoutCalculator on fixed
 * inputs, with no backend involved. Amounts are in minor units, so with the two-decimal setting
 * 1000 is 10.00. The split test parses an order, turns it into dish and cost maps whose selection
 * and quantity are mutable values, and gives their checkout forms to the calculator. After a cost
 * changes, the converted list is assigned to the calculator again.
 */
package checkout

import android.app.Application
import app.checkout.split2.SplitCheckoutCalculator
import app.checkout.split3.toCheckoutAdditionalCosts
import app.checkout.split3.toCheckoutDishes
import app.checkout.split3.toSplitAdditionalCosts
import app.checkout.split3.toSplitDishes
import app.common.AmountRounder
import com.fensaren.data.checkout.fee.model.CalMethod
import com.fensaren.data.checkout.fee.model.CalcDishModel
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.fee.model.Element
import com.fensaren.data.checkout.fee.model.ExtraFeeListModel
import com.fensaren.data.checkout.fee.model.OrderDiscountModel
import com.fensaren.data.checkout.fee.model.ServiceFeeModel
import com.fensaren.data.checkout.fee.model.Tax
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.google.gson.Gson
import fee.calc.FeeCalculator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.math.BigDecimal

/** Jobs 74-76: payable, split payable and the rounding rules they rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeeAndSplitRulesTest {
    /**
     * Two decimal places with '.' as the separator; most calls below use this setting.
     */
    private val cents = CurrencySetting(decimalPlaces = 2, decimal_separator = '.')

    @Test
    fun payableAddsTaxServiceFeeAndExtraFeesAfterTheOrderDiscount() {
        // Two dishes of 10.00 (+1.00 tax each), 1.00 off the order (0.10 of it tax), a 10% service
        // fee taxed at 5% and a fixed 2.00 extra fee.
        val serviceFee = ServiceFeeModel(Element(CalMethod("order_amount_ratio_round", "10", "percentile", true), Tax("5")))
        // A fixed cost of 200 minor units, or 2.00, with no tax element.
        val extraFee = ExtraFeeListModel("Cleaning", Element(CalMethod("fixed_amount", "200", "", false), null))
        val result = FeeCalculator.calcPayable(
            listOf(CalcDishModel(1000, 0, 100, 0, 2)), OrderDiscountModel(100, 10), serviceFee,
            listOf(extraFee), 0, false, 0, cents
        )
        // Fee base 20.00 - 1.00 = 19.00: service fee 1.90, its tax 0.095 rounds to 0.10.
        assertEquals(190, result.service_fee.without_tax)
        assertEquals(10, result.service_fee.tax)
        // 190 matches the dishes' 2 × 100 of tax less the 10 of tax inside the order discount.
        assertEquals(190, result.tax_amount)
        // That is 2490, or 24.90.
        assertEquals(2000 + 190 + 200 + 200 - 100, result.payable)

        // A currency without decimals rounds the total to whole units: 24.90 becomes 25.
        val whole = CurrencySetting(decimalPlaces = 0)
        val rounded = FeeCalculator.calcPayable(
            listOf(CalcDishModel(1000, 0, 100, 0, 2)), OrderDiscountModel(100, 10), serviceFee,
            listOf(extraFee), 0, false, 0, whole
        )
        // With zero decimal places, 2490 becomes 2500, a whole 25.
        assertEquals(2500, rounded.payable)
    }

    @Test
    fun percentTipUsesTheCurrencyDecimalSeparator() {
        // 15.00% of 20.00 with "." as decimal separator, and the same with ",".
        assertEquals(300, FeeCalculator.calcTipsAmount("percent", "15.00", currencySetting = cents, total_price = 2000))
        // With ',' as the separator, "15,00" parses to the same 15 percent, so the tip is again
        // 300.
        assertEquals(300, FeeCalculator.calcTipsAmount("percent", "15,00", currencySetting = CurrencySetting(2, ','), total_price = 2000))
        // A fixed tip takes the value itself as the amount and ignores total_price.
        assertEquals(450, FeeCalculator.calcTipsAmount("fixed", "450", currencySetting = cents, total_price = 2000))
    }

    @Test
    fun roundingRulesOfFeesAndCurrency() {
        // 10% of 123.45 = 12.345, rounded at the tens: floor 10.00, ceiling 20.00, nearest 10.00.
        assertEquals(1000, AmountRounder.computeAmount("order_amount_ratio_floor", "tens", "10", 12345))
        assertEquals(2000, AmountRounder.computeAmount("order_amount_ratio_ceil", "tens", "10", 12345))
        // Percentile rounds to a whole minor unit, so 1234.5 becomes 1235.
        assertEquals(1235, AmountRounder.computeAmount("order_amount_ratio_round", "percentile", "10", 12345))
        // A fixed amount returns its value whatever the base.
        assertEquals(500, AmountRounder.computeAmount("fixed_amount", "", "500", 12345))
        // One decimal place rounds to tenths, halves up.
        val tenths = CurrencySetting(decimalPlaces = 1)
        // With one decimal place, the amounts stay in hundredths and round to a multiple of 10:
        // 1234 becomes 1230, and the half at 1235 goes up to 1240.
        assertEquals(1230, FeeCalculator.roundToCurrency(BigDecimal(1234), tenths))
        assertEquals(1240, FeeCalculator.roundToCurrency(BigDecimal(1235), tenths))
        // -150 becomes -100 and not -200, so the rounding goes toward zero for negative amounts.
        assertEquals(-100, FeeCalculator.roundDownToUnit(BigDecimal(-150), CurrencySetting(decimalPlaces = 0)))
    }

    @Test
    fun splitPayableCoversTheSelectedDishesTheirTaxAndTheSelectedCosts() {
        val order = Gson().fromJson(ORDER, PhoneParentOrderDetailModel::class.java)
        val dishes = order.toSplitDishes()
        val costs = order.toSplitAdditionalCosts()
        // One of the two burgers.
        dishes.getValue("d1").apply { isSelected.value = true; quantity.value = 1 }
        val calculator = SplitCheckoutCalculator(
            orderDetail = order, unpaidList = dishes.toCheckoutDishes(),
            extraCosts = costs.toCheckoutAdditionalCosts(), currencySetting = cents
        )
        // The total is one burger at 1000, plus its 100 of tax, plus the selected Cleaning cost of
        // 300, which gives 1400.
        assertEquals(1000 + 100 + 300, calculator.calculatePayable(false).payable)

        // The fixed cost can be left out of this part of the bill.
        costs.getValue("Cleaning").isSelected.value = false
        // The cost list is converted again and assigned, so the calculator sees the deselection.
        calculator.extraCosts = costs.toCheckoutAdditionalCosts()
        assertEquals(1000 + 100, calculator.calculatePayable(false).payable)

        // With the quantity check on, paying 1 of 3 dishes is a partial split.
        calculator.quantityCheckEnabled = true
        // Only 1 of the order's 3 dish units, 2 burgers and 1 tea, is selected, so the quantity
        // check fails.
        assertFalse(calculator.isQuantityValid())
    }

    private companion object {
        /**
         * The order has two burgers at 1000 with 100 tax each, one tea at 500 with 50 tax, and one
         * unpaid fixed cost of 300. The costs map keys that cost by its name, "Cleaning".
         */
        const val ORDER = """{"id":"o1","status":"UNPAID","third_party":{},
            "fare":{"dishes_total_pre_tax":2500},
            "payment":{"payment_method":"offline","offline_payment":{
              "unpaid_additional_costs":[{"name":"Cleaning","amount":300,"cal_method":{"taken_type":"fixed_amount","value":"300"}}]}},
            "sub_order_list":[{"id":"s1","status":"CONFIRMED","dishes_item_info":{"total":2,"items":[
              {"id":"d1","status":"normal","quantity":2,"spu_name":"Burger","fare":{"item_sale_price":1000,"sub_total":2000,"item_price_tax":100}},
              {"id":"d2","status":"normal","quantity":1,"spu_name":"Tea","fare":{"item_sale_price":500,"sub_total":500,"item_price_tax":50}}]}}]}"""
    }
}
