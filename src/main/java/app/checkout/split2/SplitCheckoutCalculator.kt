/*
 * Works out what is still payable on a split checkout by turning the order detail, the unpaid
 * dishes, the selected extra costs and the discount result into fee models and passing them to
 * FeeCalculator.calcPayable. calculatePayable does the core work. buildAdditionalCosts and
 * getUnpaidServiceCost each run it again and read its extra_fee or service_fee entries. All inputs
 * are mutable constructor properties and nothing is cached, so callers must set orderDetail,
 * unpaidList, extraCosts, splitTotal, splitFee and discountResult before calling any method.
 */
package app.checkout.split2

import app.checkout.split.countOrderDishes
import com.fensaren.data.checkout.fee.model.CalMethod
import com.fensaren.data.checkout.fee.model.CalPayableResult
import com.fensaren.data.checkout.fee.model.CalcDiscountAmountResult
import com.fensaren.data.checkout.fee.model.CalcDishModel
import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.fee.model.Element
import com.fensaren.data.checkout.fee.model.ExtraFeeListModel
import com.fensaren.data.checkout.fee.model.OrderDiscountModel
import com.fensaren.data.checkout.fee.model.ServiceFeeModel
import com.fensaren.data.checkout.fee.model.Tax
import com.fensaren.data.checkout.model.AdditionalCostsListModel
import com.fensaren.data.checkout.model.CheckoutSplitAdditionalCostModel
import com.fensaren.data.checkout.model.CheckoutSplitDishesModel
import com.fensaren.data.checkout.model.TaxParamsModel
import com.fensaren.data.checkout.model.getBeforeTax
import com.fensaren.data.order.model.detail.PhoneParentOrderDetailModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.project_common.utils.PriceFormatter
import fee.calc.FeeCalculator
import ext.isTrue

/**
 * Calculator for split checkout fees: payable amounts, fee-ready additional costs
 * and the unpaid service cost, based on the order detail and the unpaid dishes.
 */
class SplitCheckoutCalculator(
    var orderDetail: PhoneParentOrderDetailModel? = null,
    var unpaidList: List<CheckoutSplitDishesModel> = emptyList(),
    var quantityCheckEnabled: Boolean = false,
    var discountApplied: Boolean = false,
    var serviceRate: Double = 0.0,
    val currencySetting: CurrencySetting = CurrencySetting(
        decimalPlaces = PriceFormatter.decimalPlaces,
        decimal_separator = PriceFormatter.decimalSeparator
    ),
    // Optional discount result; when null, no order discount is applied.
    var discountResult: CalcDiscountAmountResult? = null,
    var extraCosts: List<CheckoutSplitAdditionalCostModel>? = arrayListOf(),
    var splitTotal: Long = 0L,
    var splitFee: Long = 0L,
) {
    /**
     * Builds ServiceFeeModel from orderDetail. Handles paid/unpaid service fee mapping.
     */
    private fun buildServiceFeeModel(): ServiceFeeModel {
        val paidServiceFee = orderDetail.getPayment()?.paid_service_fee?.amount ?: 0L
        // Tax is read only when a positive service fee was already paid, so an absent or zero fee
        // never subtracts a stray tax amount.
        val paidServiceTax = if (paidServiceFee > 0) {
            orderDetail.getPayment()?.paid_service_fee?.tax?.amount ?: 0L
        } else 0L
        // If the order has no unpaid service fee, the element stays null; missing cal_method
        // fields fall back to empty strings and false.
        val unpaidServiceFee = orderDetail.getPayment()?.unpaid_service_fee?.run {
            Element(
                CalMethod(
                    taken_type = cal_method?.taken_type ?: "",
                    value = cal_method?.value ?: "",
                    round_unit = cal_method?.round_unit ?: "",
                    is_taxable = cal_method?.is_taxable ?: false,
                ),
                Tax(tax?.rate),
            )
        }
        // paid_amount is net of tax: a paid fee of 1100 with a tax of 100 gives a paid_amount of
        // 1000.
        return ServiceFeeModel(
            element = unpaidServiceFee,
            paid_amount = paidServiceFee - paidServiceTax,
        )
    }

    /**
     * Calculates payable using FeeCalculator.calcPayable.
     *
     * @param applyCheckoutDiscount Whether the discount result is applied to the order.
     */
    fun calculatePayable(applyCheckoutDiscount: Boolean = true): CalPayableResult {
        // These are the costs already recorded on the order's payment, which are matched by name
        // below to find what was already paid.
        val additionalCosts = orderDetail.getPayment()?.additional_costs
        // A null extraCosts gives an empty list, and costs without a calMethod are dropped.
        val extraFees = extraCosts?.mapNotNull { cost ->
            val calMethod = cost.calMethod ?: return@mapNotNull null
            // Fixed-amount costs always report 0 paid; every other type subtracts the net amount
            // already paid under the same name.
            val paid = if (calMethod.taken_type == "fixed_amount") {
                0L
            } else {
                // find returns the first cost whose name matches, so if two costs share a name,
                // only the first is counted.
                val paidCost = additionalCosts?.find { it?.name == cost.name }
                val amount = paidCost?.amount ?: 0L
                // An amount of 550 with a tax of 50 gives 500 already paid; with no amount, the
                // tax is ignored.
                val tax = if (amount > 0) paidCost?.tax?.amount ?: 0L else 0L
                amount - tax
            }
            ExtraFeeListModel(
                cost.name,
                Element(
                    CalMethod(
                        calMethod.taken_type,
                        calMethod.value,
                        calMethod.round_unit,
                        calMethod.is_taxable,
                    ),
                    Tax(cost.tax?.rate),
                ),
                paid,
            )
        } ?: emptyList()

        val total = splitTotal + splitFee
        // Missing fare or payment values count as 0, e.g. a dishes total of 10000 minus a special
        // discount of 500 gives 9500.
        val pre_tax = (orderDetail?.fare?.dishes_total_pre_tax ?: 0) -
            (orderDetail.getPayment()?.special_discount_amount ?: 0)
        // Continuing the example, an order discount of 1000 leaves pre_discount at 8500.
        val pre_discount = pre_tax - (orderDetail.getPayment()?.discount_amount ?: 0)

        // Builds one dish model per unpaid dish, with absent discounts and taxes set to 0 and an
        // absent quantity counted as one.
        val dishModels = unpaidList.map { d ->
            CalcDishModel(
                d.getBeforeTax(),
                d.special_discount?.amount ?: 0,
                d.dishesItem?.fare?.item_price_tax ?: 0,
                d.special_discount?.taxDiscountAmount ?: 0,
                d.getQuantityOrOne(),
                d.special_discount?.name ?: "",
            )
        }
        // When false, the order discount is zero whatever discountResult holds; a null
        // discountResult also gives zero.
        val orderDiscount = if (applyCheckoutDiscount) {
            OrderDiscountModel(
                discountResult?.discount ?: 0L,
                discountResult?.taxDicountAmount ?: 0L,
            )
        } else {
            OrderDiscountModel(0L, 0L)
        }
        // The arguments are positional, so their order must match calcPayable's parameters; the
        // quantity check runs on every call.
        return FeeCalculator.calcPayable(
            dishModels, orderDiscount, buildServiceFeeModel(), extraFees,
            total, isQuantityValid(), pre_discount, currencySetting,
        )
    }

    // Returns true when dish quantity sum equals the order's dish count.
    // Returns false when there is no order detail. When quantityCheckEnabled is false,
    // returns true (no quantity check required).
    fun isQuantityValid(): Boolean =
        if (quantityCheckEnabled) {
            val unpaidCount = unpaidList.sumOf { it.getQuantityOrOne() }
            // A null orderDetail makes the left side null, so the comparison is false.
            orderDetail?.countOrderDishes() == unpaidCount
        } else {
            true
        }

    /**
     * Builds fee-ready additional cost list by merging selected costs with current pricing.
     */
    fun buildAdditionalCosts(costList: List<CheckoutSplitAdditionalCostModel>): List<AdditionalCostsListModel> {
        val payable = calculatePayable()
        // costList is matched against extra_fee, which is built from extraCosts, so a cost absent
        // from extraCosts or lacking a calMethod yields no entry.
        return costList.mapNotNull { cost ->
            payable.extra_fee.find { it.name == cost.name }?.let {
                // The tax entry is attached only when the selected cost's cal_method is marked
                // taxable; otherwise tax is null.
                AdditionalCostsListModel(
                    name = it.name,
                    amount = it.total,
                    tax = if (cost.calMethod?.is_taxable.isTrue()) TaxParamsModel(
                        it.tax,
                        cost.tax?.name ?: "",
                        cost.tax?.rate ?: ""
                    ) else null,
                )
            }
        }
    }

    /** Builds the additional cost entry for the unpaid service fee. */
    fun getUnpaidServiceCost(): AdditionalCostsListModel {
        // Recomputes the full payable with the checkout discount applied, then uses only its
        // service fee part.
        val result = calculatePayable()
        val isTaxable = orderDetail.getPayment()?.unpaid_service_fee?.cal_method?.is_taxable.isTrue()
        val name = orderDetail.getPayment()?.unpaid_service_fee?.tax?.name ?: ""
        val rate = orderDetail.getPayment()?.unpaid_service_fee?.tax?.rate ?: ""
        // No name is passed here; the tax name and rate default to empty strings when the order
        // gives none.
        return AdditionalCostsListModel(
            amount = result.service_fee.total, tax = if (isTaxable) TaxParamsModel(
                result.service_fee.tax, name, rate
            ) else null
        )
    }
}
