package printer

/**
 * Where LAN printers are reached: the port (system property printer.lan.port, default 9100) and
 * the address used when a caller names none (printer.lan.host).
 */
object LanPrinterSetting {
    @JvmStatic
    val host: String
        get() = System.getProperty("printer.lan.host") ?: "192.168.3.158"

    @JvmStatic
    val port: Int
        get() = Integer.getInteger("printer.lan.port", 9100)
}
