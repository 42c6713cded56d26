/*
 * Prints an order receipt on a MobPrinter from a TemplateDataModel. printOrder only registers a
 * ReceiptCallback, and the receipt is written when the printer calls onStatusChanged; every such
 * call writes the whole receipt again. The callback writes the header, order type and remark, then
 * the dish table through printDishDetails. It continues with fees, taxes, total, payments and
 * order details, separating sections with cutPaper and ending with reset. Missing text fields
 * print as empty strings.
 */
package receipt

import com.blankj.utilcode.util.StringUtils
import com.fensaren.hardware_sdk_middleware.printer.MobPrinter
import com.fensaren.hardware_sdk_middleware.printer.MobPrinterStatusCallback
import com.fensaren.print_template.R
import com.fensaren.print_template.template_mob.model.DisheModel
import com.fensaren.print_template.template_mob.model.TemplateDataModel
import com.fensaren.project_common.utils.PriceFormatter
import fee.calc.formatServiceFee
import numbers.NumberUtils

object ReceiptFormatter {

    fun printOrder( mobPrinter: MobPrinter,templateDataModel: TemplateDataModel){

        // Nothing is printed here; the printing work runs later, inside the callback's
        // onStatusChanged.
        mobPrinter.setStatusCallback(ReceiptCallback(mobPrinter,templateDataModel))
    }



    /**
     * Private, yet reachable from the nested ReceiptCallback. Each dish takes one three-column
     * row, then one indented row per option and per extra needing, then its remark if present.
     */
    private fun printDishDetails( printer: MobPrinter, disheModel: DisheModel) {
        // 打印菜品的主条目信息（名称、数量、价格）
        printer.printAlignedColumns(disheModel.name ?: "", "${disheModel.count}",disheModel.price ?: "")


        // 遍历该菜品的所有选项（如果有），并逐行打印，缩进两个空格
        disheModel?.extraOptions?.forEach {
            printer.printAlignedColumns(("  +$it"),"","")
        }

        // 遍历该菜品的所有附加项目（如果有），并逐行打印，包括名称、数量和价格，缩进两个空格
        disheModel?.extraNeedings?.forEach {
            printer.printAlignedColumns(("  +${it.name}"), "${it.count}",it.price ?: "")
        }

        // 如果有备注（remark 不为空），则打印备注信息，缩进三个空格
        if (!disheModel.remark.isNullOrBlank()) {
            printer.printLine(("   ${disheModel.remark}"))

        }

    }

    /**
     * Keeps the printer and order data it was built with, so each status change prints the same
     * order.
     */
    class  ReceiptCallback(private val printer: MobPrinter,private  val  templateDataModel: TemplateDataModel) :
        MobPrinterStatusCallback {
        // 当打印机状态改变时调用
        override fun onStatusChanged() {
            // 开始打印
            printer.startPrint()
            printer.printText(templateDataModel.shopName ?: "")
            printer.newLine()
            // 打印桌号和取餐码
            if (!templateDataModel.tableNum.isNullOrBlank() || !templateDataModel.pickupCode.isNullOrBlank()) {
                // Printed when either value is non-blank; the missing one fills its column as an
                // empty string.
                printer.printTwoColumns(
                    templateDataModel.tableNum ?: "",
                    templateDataModel.pickupCode ?: ""
                )
            }

            // 打印订单类型
            printer.printTwoColumns(
                StringUtils.getString(R.string.print_type),
                OrderTypeLabels.translateOrderType(
                    templateDataModel.orderType ?: "",
                    "",
                )
            )
            // 打印用户备注
            if (!templateDataModel.remark.isNullOrBlank()) {
                printer.printTwoColumns(
                    StringUtils.getString(R.string.print_remark),
                    templateDataModel.remark ?: ""
                )
            }
            printer.cutPaper()

            // Header row for the dish table, matching the name, count and price columns that
            // printDishDetails writes.
            printer.printThreeColumns(
                StringUtils.getString(R.string.print_name),
                StringUtils.getString(R.string.print_num),
                StringUtils.getString(R.string.print_sub_total)
            )
            printer.cutPaper()

            // 打印菜品列表
            templateDataModel.dishes?.forEach { dish ->
                ReceiptFormatter.printDishDetails(
                    printer,
                    dish
                )
            }
            printer.cutPaper()

            // 打印菜品总金额


            printer.printTwoColumns(
                 StringUtils.getString(R.string.print_total_product_amount),
                templateDataModel.dishesAmount ?: ""

                )

            // 打印其他费用（例如服务费、包装费等）
            // 处理服务费模型
            templateDataModel.serviceFee?.let { serviceFee ->
                // 检查服务费的金额是否为非空且不为零
                if (serviceFee?.amount != null && serviceFee?.amount != 0L) {
                    // 计算服务费占菜品金额的百分比
                    val serviceFeeAmount: Float = if ((serviceFee?.tax?.amount ?: 0L) > 0) {
                        // 如果存在税，按比例减去税款
                        (serviceFee.amount ?: 0L).toFloat() * (100f / ((serviceFee.tax?.rate?.toFloat() ?: 0f) + 100f)) / templateDataModel.dishesAmount!!.toFloat() * 100
                    } else {
                        // For an untaxed fee, the whole amount is divided by dishesAmount: 500
                        // over "10000" gives 500 / 10000 * 100 = 5.
                        serviceFee?.amount!!/ templateDataModel.dishesAmount!!.toFloat() * 100
                    }

                    // 打印服务费标题和金额
                    val serviceFeeRate = NumberUtils.round(serviceFeeAmount).toString()

                    // serviceFeeRate is the fee as a percentage of dishesAmount, with tax removed
                    // when the tax amount is positive. For example, a fee of 1100 with tax rate 10
                    // and dishesAmount "10000" gives 1100 * 100 / 110 = 1000, then 1000 / 10000 *
                    // 100 = 10. dishesAmount must be a non-null numeric string, or the calculation
                    // throws.
                    val serviceFeeString = formatServiceFee(
                        serviceFee?.tax != null,
                        serviceFeeRate,
                        serviceFee?.tax?.rate ?: "",
                        serviceFee?.tax?.name ?: ""
                    )
                    // The label is indented seven spaces like the other fee and tax rows; the
                    // amount shown is the full fee, tax included.
                    printer.printTwoColumns("       $serviceFeeString",PriceFormatter.formatWithSymbol(serviceFee.amount!!))
                }
            }

            // 打印包装费
            if (templateDataModel.packageFee != null && templateDataModel.packageFee != 0L) {
                printer.printTwoColumns("       ${StringUtils.getString(R.string.print_packing_fee)}",PriceFormatter.formatWithSymbol(templateDataModel.packageFee))
            }

            // 遍历并打印其他附加费用
            templateDataModel.additionCost?.forEach {
                // Each additional cost prints as given, with a null name or price shown as empty.
                printer.printTwoColumns(it?.name ?: "",it?.price?: "")
            }

            // 打印菜品关联的第一个税模型
            // 检查菜品关联的第一个税模型金额是否为非空且不为零
            if (templateDataModel.dishesTaxes?.firstOrNull()?.amount != null && templateDataModel.dishesTaxes?.firstOrNull()?.amount != 0L) {
                // This row shows the first tax's full amount and its rate, with 0 when the rate is
                // null. The loop below then prints every tax whose payable_amount is positive, the
                // first one included.
                templateDataModel.dishesTaxes?.firstOrNull()?.let {
                    // 打印税名称、税率及其对应的金额
                    printer.printTwoColumns("       ${it.name ?: ""}(${templateDataModel.dishesTaxes?.firstOrNull()?.rate ?: 0}%)",PriceFormatter.formatWithSymbol(it.amount!!))
                }
            }

            // 打印各项应付税款
            templateDataModel.dishesTaxes?.forEach { dishesTaxModel ->
                // 检查是否存在应付款且大于 0
                if ((dishesTaxModel.payable_amount ?: 0L) > 0L) {
                    // 构造并添加应付税款信息
                    val taxName = dishesTaxModel.name?.let { "$it(${dishesTaxModel.rate}%)" } ?: ""
                    // A tax with no name still prints its payable amount, with an empty label.
                    printer.printTwoColumns("       $taxName",PriceFormatter.formatWithSymbol(dishesTaxModel.payable_amount!!))

                }
            }
            // 打印订单总价格
            printer.printTwoColumns(  "       ${StringUtils.getString(R.string.print_total_amount)}",templateDataModel.totalAmount ?: "")
            printer.cutPaper()

            // 打印支付信息
            templateDataModel.payInfoList?.let { payInfoList ->
                payInfoList.forEach {
                    printer.printTwoColumns(it.name, it.amount)
                }
                // Runs whenever the list is non-null, so an empty payment list still produces this
                // cut.
                printer.cutPaper()
            }


            // 打印订单号、订单来源、订单时间和打印时间
            printer.printTwoColumns(StringUtils.getString(R.string.print_order_id), templateDataModel.orderId ?: "")
            printer.printTwoColumns(StringUtils.getString(R.string.new_print_order_source), templateDataModel.orderSource ?: "")
            printer.printTwoColumns(StringUtils.getString(R.string.print_order_time), templateDataModel.orderTime ?: "")
            printer.printTwoColumns(StringUtils.getString(R.string.print_print_time), templateDataModel.printTime ?: "")
            // reset is the last printer call in each receipt run.
            printer.reset()

        }
    }


    
}
