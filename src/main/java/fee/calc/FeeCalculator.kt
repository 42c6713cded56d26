/*
 * Computes checkout amounts as Long values: the payable total with service fee, extra fees and
 * tax, plus special discounts, tips and currency rounding. calcPayable drives the main flow. It
 * sizes each fee with calcElementAmount on a base reduced by dish and order discounts, taxes fees
 * through multiplyAll and roundToCurrency, and clamps negative parts to zero. Split bills change
 * the fee base and subtract amounts already paid. All rounding depends on
 * CurrencySetting.decimalPlaces through getUnitValueBigDecimal, roundToCurrency and
 * roundDownToUnit. The object keeps no state, so its methods can be called in any order.
 */
package fee.calc

import android.util.Log

import app.common.AmountRounder
import app.payment.MoneyParser
import com.fensaren.data.checkout.fee.model.CalPayableResult
import com.fensaren.data.checkout.fee.model.CalcDishModel
import com.fensaren.data.checkout.fee.model.CalcSpecialAmountModel
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.fee.model.Element
import com.fensaren.data.checkout.fee.model.ExtraFeeListModel
import com.fensaren.data.checkout.fee.model.ExtraFeeModel
import com.fensaren.data.checkout.fee.model.OrderDiscountModel
import com.fensaren.data.checkout.fee.model.ServiceFeeModel
import com.fensaren.data.checkout.fee.model.ServiceFeeRes

import java.math.BigDecimal

import kotlin.text.Regex

import numbers.roundValue
import ext.isTrue

object FeeCalculator {
    /**
     * currencySetting is not used here; only the element's cal_method taken_type, round_unit and
     * value go to AmountRounder.computeAmount together with the base total.
     */
    fun calcElementAmount(additionalCost: Element, total: Long, currencySetting: CurrencySetting): Long {
        val result = additionalCost.cal_method
        return AmountRounder.computeAmount(result.taken_type,  result.round_unit,  result.value,total).toBigDecimal().toLong()
    }

    fun calcPayable(dishes_list: List<CalcDishModel>, order_discount: OrderDiscountModel, service_fee: ServiceFeeModel?, extra_fee_list: List<ExtraFeeListModel>, order_back_amount: Long, is_split: Boolean, split_left_amount: Long, currencySetting: CurrencySetting): CalPayableResult {
        var dishes_without_tax_price: Long = 0
        var dishes_without_tax_discount: Long = 0
        var dishes_tax: Long = 0
        var dishes_tax_discount: Long = 0
        // Each dish figure is multiplied by quantity and truncated to Long per dish before
        // summing, so a fractional product loses its fraction line by line, e.g. price 333 times
        // quantity 1.5 adds 499.
        dishes_list.forEach {
            dishes_without_tax_price += it.price_without_tax.toBigDecimal().multiply(it.quantity.toBigDecimal()).toLong()
            dishes_without_tax_discount += it.price_without_tax_discount.toBigDecimal().multiply(it.quantity.toBigDecimal()).toLong()
            dishes_tax += it.price_tax.toBigDecimal().multiply(it.quantity.toBigDecimal()).toLong()
            dishes_tax_discount += it.price_tax_discount.toBigDecimal().multiply(it.quantity.toBigDecimal()).toLong()
        }
        // 计算费用的基数：扣除菜品折扣和订单折扣
        val total_price_without_tax = if (is_split) {
            (split_left_amount - dishes_without_tax_discount - order_discount.without_tax_discount).toBigDecimal()
        } else {
            (dishes_without_tax_price - dishes_without_tax_discount - order_discount.without_tax_discount).toBigDecimal()
        }

        val service_fee_without_tax: Long
        val service_fee_tax: Long
        // 服务费明细

        val service_fee_res = ServiceFeeRes()

        // The fee base is the split's remaining amount when is_split is set and the full dish
        // price otherwise, with both discounts subtracted in either case.
        val service_fee_element = service_fee?.element
        // With no service fee or element, without_tax stays 0, so any tax computed from it is 0
        // and the service total is 0 as well.
        if (service_fee == null || service_fee_element == null) {
            service_fee_without_tax = 0
        } else {
            // 分单时需要减去已付的服务费
            val isFreeAllIn = is_split
            // On a split bill the full fee is still computed on the base, then the amount paid on
            // earlier splits is subtracted; e.g. fee 500 with 300 paid leaves 200, while 600 paid
            // gives -100, which is clamped to 0 below.
            service_fee_without_tax = if (isFreeAllIn) {
                val total = calcElementAmount(service_fee_element, total_price_without_tax.toLong(),currencySetting)
                total - service_fee.paid_amount
            } else {
                calcElementAmount(service_fee_element,total_price_without_tax.toLong(),currencySetting)
            }
        }
        // totalAmount and displayText feed only the console output.
        val totalAmount = service_fee?.element?.let { calcElementAmount(it, total_price_without_tax.toLong(),currencySetting) }
        val displayText = "$totalAmount 整单服务费 ${service_fee?.paid_amount} service_fee.paid_amount"

        println(displayText)
        service_fee_res.without_tax = if (service_fee_without_tax > 0) {
            service_fee_without_tax
        } else {
            0L
        }
        // Tax is the fee times 0.01 times the tax rate read as a percentage, rounded to the
        // currency; e.g. fee 1000 at rate 10 gives 100, and a missing rate gives 0.
        service_fee_tax = if (service_fee?.element?.cal_method?.is_taxable.isTrue()) {
            roundToCurrency(multiplyAll(service_fee_res.without_tax.toBigDecimal(), 0.01.toBigDecimal(), (service_fee?.element?.tax?.rate?.toDouble() ?: 0.0).toBigDecimal()), currencySetting)
        } else {
            0
        }
        service_fee_res.tax = service_fee_tax
        service_fee_res.total = service_fee_res.without_tax + service_fee_res.tax

        // 计算额外费用
        val extra_fee_model_list: MutableList<ExtraFeeModel> = ArrayList<ExtraFeeModel>()
        var extra_fee_total: Long = 0
        extra_fee_list.forEach {
            val extraFeeModel = ExtraFeeModel()
            extraFeeModel.name = it.name
            // Extra fees follow the service fee rule: paid_amount is subtracted only on split
            // bills, and negative results become 0.
            val without_tax = if (is_split) {

                val total = calcElementAmount(it.element, total_price_without_tax.toLong(),currencySetting)
                total - it.paid_amount
            } else {
                calcElementAmount(it.element,total_price_without_tax.toLong(),currencySetting)
            }
            // The element amount is computed again here only for printing.
            val displayText = "${calcElementAmount(it.element, total_price_without_tax.toLong(),currencySetting)} 整单额外 ${it.paid_amount} 整单已付"

            println(displayText)

            extraFeeModel.without_tax = if (without_tax > 0) {
                without_tax
            } else {
                0L
            }
            extraFeeModel.tax = if (it.element.cal_method.is_taxable) {
                roundToCurrency(multiplyAll(extraFeeModel.without_tax.toBigDecimal(), 0.01.toBigDecimal(), (it.element.tax?.rate?.toDouble() ?: 0.0).toBigDecimal()), currencySetting)
            } else {
                0
            }
            extraFeeModel.total = extraFeeModel.without_tax + extraFeeModel.tax
            // The running total adds each fee's tax-inclusive total.
            extra_fee_total += extraFeeModel.total
            extra_fee_model_list.add(extraFeeModel)
        }

        // Dish tax is reduced by dish tax discounts and then by the order's tax discount; the
        // result is rounded, and a rounded value of zero or less means no tax is owed.
        val dishes_tax_without_discounts = dishes_tax.toBigDecimal().subtract(dishes_tax_discount.toBigDecimal())
        val dishes_tax_without_discounts_orders = dishes_tax_without_discounts.subtract(order_discount.tax_discount.toBigDecimal())
        // 本单应付税费
        val should_pay_tax: Long = if (roundToCurrency(dishes_tax_without_discounts_orders, currencySetting) > 0) {
            roundToCurrency(dishes_tax_without_discounts_orders, currencySetting)
        } else {
            0
        }

        // payable starts from the full dish price even on split bills, while the fee base used
        // split_left_amount; the fee and tax parts are already rounded, and the sum is rounded
        // once more in the returned result.
        val payable = (dishes_without_tax_price + should_pay_tax + service_fee_res.total + extra_fee_total + order_back_amount - order_discount.without_tax_discount -
                dishes_without_tax_discount)
        val displayText3 = " $dishes_without_tax_price 税前价 $should_pay_tax 应付税费 ${service_fee_res.total} 服务费总价 $extra_fee_total 额外 " +
                "$order_back_amount 临时+配送 ${order_discount.without_tax_discount} " +
                "订单折扣不含税 $dishes_without_tax_discount 菜品折不含税 ${payable} ${roundToCurrency(payable.toBigDecimal(), currencySetting)} payable "

        println(displayText3)
        println("------")
        return CalPayableResult(roundToCurrency(payable.toBigDecimal(), currencySetting), service_fee_res, extra_fee_model_list, should_pay_tax)
    }

    /**
     * For "special_discount_amount", value must be a whole-number string, since toLong throws on
     * anything else; the amount is capped at without_tax_price and no take-away share is applied.
     * Every other type treats value as a percentage written with the currency's decimal separator.
     */
    fun calcSpecialAmount(type: String, value: String, without_tax_price: Long, take_away_amount: Long, is_split: Boolean, currencySetting: CurrencySetting): CalcSpecialAmountModel {
        var result: CalcSpecialAmountModel
        if (type == "special_discount_amount") {
            val amount = Math.min(value.toLong(), without_tax_price)
            result = CalcSpecialAmountModel(
                amount, 0, amount
            )
        } else {
            val safeData = value.replace(currencySetting.decimal_separator,'.')
            val takeAwayAmount = if (is_split) {
                // The take-away share applies only on split bills: value percent of
                // take_away_amount, rounded, then capped at take_away_amount.
                roundToCurrency(multiplyAll(safeData.toBigDecimal(), 0.01.toBigDecimal(), take_away_amount.toBigDecimal()), currencySetting)
            } else {
                0
            }
            val minAmount = Math.min(takeAwayAmount, take_away_amount)
            // The discount is truncated to the rounding unit; e.g. value "10,5" with separator ','
            // on price 2000 gives 210 with 2 decimal places and 200 with 0.
            val specialDiscountAmount = roundDownToUnit(multiplyAll(safeData.toBigDecimal(), 0.01.toBigDecimal(), without_tax_price.toBigDecimal()), currencySetting)
            result = CalcSpecialAmountModel(specialDiscountAmount, minAmount, specialDiscountAmount + minAmount)
        }
        return result
    }
    fun calcTipsAmount(type: String, calculatorValue: String, currency: Int? = null, currencySetting: CurrencySetting, total_price: Long): Long {
        val amount: Long
        val result: Long

        // An explicit currency goes straight to MoneyParser.parseAmount; otherwise the second
        // argument is the length of the string with every separator removed, e.g. "12,5" with ','
        // gives 3, or -1 when no separator appears.
        if (currency!=null) {
            amount = MoneyParser.parseAmount(calculatorValue, currency)
        } else {
            if (calculatorValue.contains(currencySetting.decimal_separator)) {
                // Regex.escape makes a separator such as '.' match literally rather than as any
                // character.
                val decimal_places = Regex(Regex.escape(currencySetting.decimal_separator.toString())).replace(calculatorValue,"").length
                amount = MoneyParser.parseAmount(calculatorValue, decimal_places)
            } else {
                amount = MoneyParser.parseAmount(calculatorValue, -1)
            }
        }
        // For "percent" the result is amount times 0.0001 times total_price, e.g. amount 1500 on
        // total 10000 yields 1500; other types return the parsed amount unchanged.
        if (type == "percent") {
            result = roundToCurrency(multiplyAll(amount.toBigDecimal(), 0.0001.toBigDecimal(), total_price.toBigDecimal()), currencySetting)
        } else {
            result = amount

        }

        Log.d("calculateTipsAmount", "calculatorValue:$calculatorValue,totalPrice:$total_price,amount:$result")
        return result

    }

    /**
     * Without a MathContext, BigDecimal.divide throws ArithmeticException when the quotient has no
     * terminating decimal form, such as 1 divided by 3.
     */
    fun divide(a: BigDecimal, b: BigDecimal): BigDecimal = a.divide(b)

    // 按小数位返回取整单位
    fun getUnitValueBigDecimal(decimalPlaces: Int): BigDecimal = when (decimalPlaces) {
        // Zero decimal places use a unit of 100, one uses 10, and every other count, including 2
        // and 3, uses 1.
        0 -> 100.0.toBigDecimal()
        1 -> 10.0.toBigDecimal()
        else -> 1.0.toBigDecimal()
    }

    fun subtract(a: BigDecimal, b: BigDecimal): BigDecimal = a.subtract(b)

    fun multiply(a: BigDecimal, b: BigDecimal): BigDecimal = a.multiply(b)

    fun multiplyAll(a: BigDecimal, b: BigDecimal, c: BigDecimal): BigDecimal = a.multiply(b).multiply(c)

    // 按取整单位向下截断
    fun roundDownToUnit(amount: BigDecimal, currencySetting: CurrencySetting): Long {
        val roundingUnit = getUnitValueBigDecimal(currencySetting.decimalPlaces).toLong()
        // The division runs in double, and toLong truncates toward zero, so 259 with unit 100
        // gives 200 and -259 gives -200.
        return (amount.toDouble() / roundingUnit).toLong() * roundingUnit
    }

    // 按币种小数位取整
    fun roundToCurrency(
        amount: BigDecimal,
        currencySetting: CurrencySetting
    ): Long {
        var data = amount
        val decimalPlaces = currencySetting.decimalPlaces
        // With one or zero decimal places the amount is scaled down by 10 or 100, passed through
        // roundValue as a double, then scaled back up; dividing by 10 or 100 always terminates, so
        // divide cannot throw here.
        if (decimalPlaces == 1)
            data = data.divide(BigDecimal.valueOf(10)).toDouble().roundValue()
                .toBigDecimal().multiply(BigDecimal.valueOf(10))

        if (decimalPlaces == 0)
            data = data.divide(BigDecimal.valueOf(100)).toDouble().roundValue()
                .toBigDecimal().multiply(BigDecimal.valueOf(100))

        if (decimalPlaces == 2 || decimalPlaces == 3)
            data = data.toDouble().roundValue()
                .toBigDecimal()
        // For decimalPlaces outside 0 to 3 no rounding step runs, and toLong just drops any
        // fraction.
        return data.toLong()
    }
}
