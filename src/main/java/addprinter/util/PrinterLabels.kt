package addprinter.util

import com.blankj.utilcode.util.StringUtils
import com.fensaren.export_db.entity.printer_brand_imin
import com.fensaren.export_db.entity.printer_brand_sunmi
import com.fensaren.export_db.entity.printer_brand_tian_yu
import com.fensaren.export_db.entity.printer_brand_tian_yu_big
import com.fensaren.export_db.entity.printer_brand_universal
import com.fensaren.export_db.entity.printer_type_bluetooth
import com.fensaren.export_db.entity.printer_type_lan
import com.fensaren.export_db.entity.printer_type_usb
import com.fensaren.phone_printer.R

/**
 * Display names of the printer brand and connect method codes stored on a printer. A blank code
 * gives "", so a select shows its placeholder; an unknown code is shown as it is.
 */
object PrinterLabels {

    /** The brand codes offered when adding a printer, in the order they are listed. */
    val brands = listOf(
        printer_brand_universal,
        printer_brand_sunmi,
        printer_brand_imin,
        printer_brand_tian_yu,
        printer_brand_tian_yu_big,
    )

    /** The ways a universal printer is connected, in the order they are listed. */
    val connectMethods = listOf(printer_type_bluetooth, printer_type_lan, printer_type_usb)

    fun brandLabel(brand: String): String = when (brand) {
        printer_brand_universal -> "Universal"
        printer_brand_sunmi -> "Sunmi"
        printer_brand_imin -> "iMin"
        printer_brand_tian_yu -> "TianYu"
        printer_brand_tian_yu_big -> "TianYu 80mm"
        else -> brand
    }

    fun connectMethodLabel(method: String): String = when (method) {
        printer_type_bluetooth -> "Bluetooth"
        printer_type_lan -> StringUtils.getString(R.string.printer_connect_method_lan)
        printer_type_usb -> "USB"
        else -> method
    }
}
