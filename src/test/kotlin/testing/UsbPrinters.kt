/*
 * Test helpers for Robolectric. One builds a UsbDevice that looks like a printer; the others read
 * a private field through the class hierarchy, and read either a fixed or an open-ended amount
 * from a stream.
 */
package testing

import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import java.io.InputStream

/** A USB printer (interface class 7 with one bulk OUT endpoint) to attach with ShadowUsbManager. */
fun usbPrinter(name: String, vendorId: Int, productId: Int): UsbDevice {
    val endpoint = UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)
    val usbInterface = UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2)
    usbInterface.setEndpoints(arrayOf(endpoint))
    val configuration = UsbConfiguration(1, "default", 0, 50)
    configuration.setInterfaces(arrayOf(usbInterface))
    // Reflection picks the declared constructor with 16 parameters, so the argument list below
    // must follow its parameter order.
    val constructor = UsbDevice::class.java.declaredConstructors.first { it.parameterCount == 16 }
    constructor.isAccessible = true
    return constructor.newInstance(
        name, vendorId, productId, 0, 0, 0, "maker", "printer", "1.0",
        arrayOf(configuration), IUsbSerialReader.Default(), false, false, false, false, false,
    ) as UsbDevice
}

@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T {
    var type: Class<*>? = javaClass
    while (type != null) {
        // runCatching is inline, so this return leaves field itself. A failed lookup falls through
        // to the superclass.
        runCatching { return type!!.getDeclaredField(name).apply { isAccessible = true }.get(this) as T }
        type = type.superclass
    }
    throw NoSuchFieldException(name)
}

fun InputStream.readFully(size: Int): ByteArray {
    val bytes = ByteArray(size)
    var n = 0
    // One read may return fewer bytes than asked, so each pass asks only for the remaining size -
    // n bytes at offset n.
    while (n < size) n += read(bytes, n, size - n)
    return bytes
}

/** Reads until [done] holds for what came, or nothing more came for [quietMs]. */
fun InputStream.readUntil(quietMs: Long = 2000, done: (ByteArray) -> Boolean): ByteArray {
    val out = java.io.ByteArrayOutputStream()
    var last = System.currentTimeMillis()
    val buffer = ByteArray(4096)
    // The quiet timer restarts on every chunk. With quietMs 2000, data arriving at 0 ms and 1500
    // ms ends the loop near 3500 ms if done never holds.
    while (!done(out.toByteArray()) && System.currentTimeMillis() - last < quietMs) {
        if (available() > 0) {
            out.write(buffer, 0, read(buffer))
            last = System.currentTimeMillis()
        } else {
            Thread.sleep(10)
        }
    }
    return out.toByteArray()
}
