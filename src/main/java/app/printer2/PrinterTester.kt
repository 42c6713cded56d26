/*
 * Prints a fixed sample receipt to one named printer device so its output can be checked. The
 * whole job runs on Dispatchers.IO while holding the lock that PrintDispatcher returns for that
 * device name. Other code that takes the same lock therefore waits until every line has been sent.
 * The receipt is built top to bottom: a title, then table, type and remark rows, a header row
 * framed by dividers, and the sample dishes. After those come the amount rows, the order id,
 * source and time rows, and a final paper feed. Every call receives the device name together with
 * the brand, mode and width taken from the PrinterEntity.
 */
package app.printer2

import app.common.StringResources
import app.receipt.PrintDispatcher
import app.sample.buildSampleDishes
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_data.R
import com.fensaren.project_common.utils.PriceFormatter
import kotlinx.coroutines.Dispatchers
import java.util.Locale
import kotlinx.coroutines.withContext

/**
 * 测试打印
 */
object PrinterTester {

    /**
     * 打印测试小票
     * deviceName: 目标打印设备
     */
    suspend fun printTestReceipt(
        locale: Locale,
        deviceName: String,
        entity: PrinterEntity
    ): Unit = withContext(Dispatchers.IO) {

        // The lock comes from PrintDispatcher by deviceName and is held for the entire receipt
        // rather than per line.
        val lock = PrintDispatcher.getDeviceLock(deviceName)

        try {
            lock.lock()

            val printer = ReceiptPrinter

            // 标题
            printer.printText(
                StringResources.getString2(R.string.print_test),
                charactor = 1,
                align = "center",
                deviceSn = deviceName,
                brand = entity.printer_brand,
                paperType = entity.printer_mode,
                height = entity.print_width
            )

            // 桌号
            printer.printTwoColumns(
                StringResources.getString2(R.string.print_table) + ":12C",
                "# 0001",
                deviceSn = deviceName,
                printEntity = entity
            )

            // 类型
            printer.printTwoColumns(
                StringResources.getString2(R.string.print_type),
                StringResources.getString2(R.string.print_dine_in),
                deviceSn = deviceName,
                printEntity = entity
            )

            // 备注
            printer.printTwoColumns(
                StringResources.getString2(R.string.print_remark),
                "Not spicy",
                deviceSn = deviceName,
                printEntity = entity
            )

            // printDivider takes width, brand and mode positionally. A null entity would give
            // width 0.
            printer.printDivider(
                deviceName,
                entity?.print_width ?: 0,
                entity.printer_brand,
                entity.printer_mode
            )

            // 表头
            printer.printItemLine(
                StringResources.getString2(R.string.print_name),
                StringResources.getString2(R.string.print_num),
                StringResources.getString2(R.string.print_sub_total),
                deviceSn = deviceName,
                printEntity = entity
            )

            printer.printDivider(
                deviceName,
                entity?.print_width ?: 0,
                entity.printer_brand,
                entity.printer_mode
            )

            // The dish rows are printed by DishTicketPrinter from buildSampleDishes, between the
            // header and the totals dividers.
            DishTicketPrinter.printDishes(
                buildSampleDishes(),
                deviceSn = deviceName,
                printerEntity = entity
            )

            printer.printDivider(
                deviceName,
                entity?.print_width ?: 0,
                entity.printer_brand,
                entity.printer_mode
            )

            // The amounts are fixed sample integers formatted by PriceFormatter.formatAmount. The
            // product amount and the total both use 123456789.
            printer.printTwoColumns(
                StringResources.getString2(R.string.product_amount),
                PriceFormatter.formatAmount(123456789),
                deviceSn = deviceName,
                printEntity = entity
            )

            printer.printTwoColumns(
                StringResources.getString2(R.string.print_tax),
                PriceFormatter.formatAmount(200),
                deviceSn = deviceName,
                printEntity = entity
            )

            // Three leading spaces indent the total label relative to the other amount rows.
            printer.printTwoColumns(
                "   ${StringResources.getString2(R.string.print_total_amount)}",
                PriceFormatter.formatAmount(123456789),
                deviceSn = deviceName,
                printEntity = entity
            )

            printer.printDivider(
                deviceName,
                entity?.print_width ?: 0,
                entity.printer_brand,
                entity.printer_mode
            )

            // This row and the source row pass a third positional argument of false, whereas the
            // other two-column rows keep the default.
            printer.printTwoColumns(
                StringResources.getString2(R.string.print_order_id),
                "3243543546",
                false,
                deviceSn = deviceName,
                printEntity = entity
            )

            printer.printTwoColumns(
                StringResources.getString2(R.string.print_source),
                "Waitier:Sam",
                false,
                deviceSn = deviceName,
                printEntity = entity
            )

            printer.printTwoColumns(
                StringResources.getString2(R.string.print_order_time),
                "12-22  22:22",
                deviceSn = deviceName,
                printEntity = entity
            )

            // If the entity is null, the paper feed falls back to "universal" and "text".
            val printerBrand = entity?.printer_brand ?: "universal"
            val printerMode = entity?.printer_mode ?: "text"
            // The paper is fed only after every content line has been sent.
            printer.feedPaper(
                deviceName,
                printerBrand,
                printerMode
            )

        } finally {

            // The unlock sits in finally, so the device lock is released even when a print call
            // throws or the coroutine is cancelled.
            lock.unlock()
        }
    }
}
