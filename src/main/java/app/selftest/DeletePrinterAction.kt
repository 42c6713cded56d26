/*
 * Invoking opens printer editing for the entity's id, using -1 when id is null.
 */
package app.selftest

import app.lorderex.PrinterRouter
import com.fensaren.export_db.entity.PrinterEntity

class DeletePrinterAction(private val entity: PrinterEntity) : () -> Unit {
    override fun invoke() {
        PrinterRouter.openEditPrinter(entity.id ?: -1)
    }
}
