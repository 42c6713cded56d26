/*
 * Prints the dish section of an order ticket to the receipt printer for a given device serial
 * number. printDishes goes through the list twice. The first pass prints every dish whose status
 * is neither canceled nor food_back. When showCanceled is set, the second pass prints a blank line
 * and then those dishes with a removal prefix. printDish turns one dish into a name, quantity and
 * price row, followed by indented option rows, a discount row and a remark line, all sent with the
 * same printer entity.
 */
package app.printer2

import app.common.LocaleHelper
import app.common.StringResources
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import com.fensaren.project_common.utils.PriceFormatter
import ext.isTrue

object DishTicketPrinter {
    fun printDish(
        dish: DishesItem,
        deviceSn: String,
        remove: Boolean=false,
        showRemark: Boolean = true,
        showDiscount: Boolean = true,
        printerEntity: PrinterEntity
    ) {
        val names = mutableListOf<String>()
        // The spec name is added only when it is not a default label, so a spec "Large" gives
        // "(Large)" and a default spec gives an empty label.
        if (!LocaleHelper.isDefaultLabel(dish.spec.name)) names.add(dish.spec.name)
        val specLabel = if (names.isEmpty()) "" else names.joinToString("、", "(", ")")
        val nameLine = buildString {
            if (remove) append(StringResources.getString(R.string.print_remove))
            append(dish.spuName)
            append(specLabel)
            // Weighed dishes append a dash, the formatted weight and the unit, and a null weight
            // is formatted as zero.
            if (dish.is_weight_dishes.isTrue()) {
                append("-")
                append(PriceFormatter.formatLocale(dish.weight ?: 0.0, PriceFormatter.fractionDigits))
                append(dish.weight_unit)
            }
        }

        // Line total: sale price times quantity, zero when the dish has no fare
        val linePrice = PriceFormatter.formatAmount(dish.fare?.let { it.sale_price * dish.quantity } ?: 0L)
        ReceiptPrinter.printColumns(
            nameLine,
            dish.quantity.toString(),
            linePrice,
            deviceSn = deviceSn,
            printEntity = printerEntity
        )

        // Extra options print only their name, leaving the quantity and price columns empty.
        dish.extraOptions?.forEach { group ->
            group.values.forEach { v ->
                ReceiptPrinter.printColumns("  +${v.name}","", "", "   ",deviceSn = deviceSn, printEntity = printerEntity)
            }
        }

        // Extra needings show their own quantity and a line amount, so quantity 2 at sale price
        // 300 formats 600.
        dish.extraNeedings?.forEach { group ->
            group.values.forEach { v ->
                ReceiptPrinter.printColumns(
                    "  +${v.name}",
                    v.quantity.toString(),
                    PriceFormatter.formatAmount(v.quantity* v.sale_price),
                    "   ", deviceSn = deviceSn, printEntity = printerEntity)
            }
        }
        //部分折扣
        if (showDiscount){
            dish.special_discount?.let {
                // The discount row is printed only for a positive amount, shown with a leading
                // minus.
                if (it.amount > 0){
                    ReceiptPrinter.printTwoColumns(
                        "    ${StringResources.getString(R.string.pay_discount_name, it.name)}",
                        "-${PriceFormatter.formatAmount(it.amount)}", deviceSn = deviceSn, printEntity = printerEntity
                    )
                }
            }
        }
        //备注
        if (showRemark){
            if (!dish.remark.isNullOrBlank()) {
                // A null brand falls back to "universal" and a null mode to "text".
                ReceiptPrinter.printText("   ${dish.remark}", deviceSn = deviceSn, brand = printerEntity.printer_brand ?: "universal", paperType = printerEntity.printer_mode?: "text")
            }
        }
    }

    fun printDishes(dishes: List<DishesItem>?, showCanceled: Boolean = false, deviceSn: String, showRemark: Boolean = true, showDiscount: Boolean = true, printerEntity: PrinterEntity) {
        //input contains canceled dishes as well
        dishes?.forEach { if(it.status != "canceled" && it.status != "food_back") printDish(it, deviceSn = deviceSn, showRemark = showRemark, showDiscount = showDiscount, printerEntity = printerEntity)}
        // If dishes is null, only the blank separator line is printed.
        if (showCanceled){
            ReceiptPrinter.printText(" ", deviceSn = deviceSn, brand = printerEntity.printer_brand ?: "universal", paperType = printerEntity.printer_mode?: "text")
            dishes?.forEach { if(it.status == "canceled" || it.status == "food_back") printDish(it, remove = true, deviceSn = deviceSn, showRemark = showRemark, showDiscount = showDiscount, printerEntity = printerEntity)}
        }
    }
}
