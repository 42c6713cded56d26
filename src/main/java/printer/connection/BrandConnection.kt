/*
 * Obtains a printer from a factory for one of four known brand names, and reports the link as up
 * only when that printer says it is connected.
 */
package printer.connection

import com.fensaren.hardware.IInterface.IPrinter
import com.fensaren.hardware.brand.Brand
import com.fensaren.hardware.brand.PrinterBrandFactory

class BrandConnection(private val brandName: String) : Connection() {
    var printer: IPrinter? = null
        private set
    override fun disconnect(): Connection {
        // The printer reference is kept after disconnecting, so isConnected then shows whatever
        // that printer reports.
        printer?.disConnect()
        return this
    }

    override fun connect(): Connection {
        if (!isConnected) {
            // Any other name gives null, so no printer is requested and isConnected stays false.
            val brand = when (brandName) {
                "tian_yu" -> Brand.TIANYU_SMART
                "tian_yu_big" -> Brand.TIANYU
                "imin" -> Brand.IMIN
                "sunmi" -> Brand.SUNMI
                else -> null
            }
            brand?.also {
                printer = PrinterBrandFactory.getPrinter(it) { result ->
                    // connection status callback
                    if (result != 0) {
                        val isLoop = Thread.currentThread().name == "main"
                    }
                }
            }
        }
        return this
    }

    override val isConnected: Boolean
        get() = printer?.isConnected() ?: false


}
