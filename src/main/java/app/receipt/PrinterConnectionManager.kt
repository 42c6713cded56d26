/*
 * Keeps one cached printer connection per key (Bluetooth address, serial number, LAN IP or brand
 * name) and connects it off the caller's thread. Each connect call runs on a shared three-thread
 * pool, where the matching private method reuses or creates the map entry and calls connect. On
 * ConnectException it drops the entry, runs the caller's callback and publishes "failed";
 * otherwise it publishes "success". A successful LAN connection starts a ping thread that
 * disconnects unreachable hosts and stops once no LAN connection is up, while sendData and
 * disconnect look up the same map by key.
 */
package app.receipt

import android.bluetooth.BluetoothDevice
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ShellUtils
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.ThreadUtils
import com.fensaren.export_db.entity.ext.getUsbDeviceVidPid
import com.fensaren.hardware.usb_printer.TagPrinter
import printer.LanPrinterSetting
import printer.connection.BrandConnection
import printer.connection.Connection
import printer.connection.LanConnection
import printer.connection.SerialConnection
import printer.port.BluetoothPort
import kotlinx.coroutines.Dispatchers
import events.EventFlowHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.posprinter.IConnectListener
import java.net.ConnectException
import java.util.concurrent.ConcurrentHashMap

object PrinterConnectionManager {
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Read and replaced only under this object's lock, through startMonitor, stopMonitor and the
     * synchronized block in pingConnections.
     */
    private var monitorThread: Thread? = null
    /**
     * Pool threads, the ping thread and callers all use it concurrently; an entry is removed only
     * on ConnectException or disconnect, not when a link drops.
     */
    private val connections = ConcurrentHashMap<String, Connection>()

    fun connectBluetooth(
        device: BluetoothDevice,
        block: (() -> Unit)?,
    ) {
        // Connecting blocks, so it runs on the pool; block is invoked only when the attempt fails
        // with ConnectException.
        ThreadUtils.getFixedPool(3).execute { connectBluetoothDevice(device, block) }
    }

    fun connectSerial(sn: String, block: (() -> Unit)?) {
        ThreadUtils.getFixedPool(3).execute { connectSerialDevice(sn, block) }
    }

    fun connectLan(
        ip: String = LanPrinterSetting.host,
        port: Int = LanPrinterSetting.port,
        block: (() -> Unit)? = null,
    ) {
        ThreadUtils.getFixedPool(3).execute { connectLanDevice(ip, block, port) }
    }

    fun connectBrand(brandName: String, block: (() -> Unit)?) {
        ThreadUtils.getFixedPool(3).execute { connectBrandDevice(brandName, block) }
    }

    fun getBrandConnection(brandName: String): BrandConnection? {
        return connections[brandName] as? BrandConnection
    }

    fun isConnected(s: String?, brand: String): Boolean {
        if (brand == "universal") {
            if (s.isNullOrEmpty()) {
                return false
            }
            return connections[s]?.isConnected == true
        } else {
            return connections[brand]?.isConnected == true
        }
    }

    @Synchronized
    private fun startMonitor() {
        runCatching {
            // A new PingThread is made only when none exists or the current one was interrupted,
            // so repeated LAN connects share one monitor.
            if (monitorThread == null || monitorThread!!.isInterrupted) {
                monitorThread = PingThread()
                monitorThread!!.start()
            }
        }
    }


    @Synchronized
    private fun stopMonitor() {
        runCatching {
            // When reached from pingConnections this interrupts the ping thread itself, ending its
            // loop at the next check.
            monitorThread?.interrupt()
            monitorThread = null
        }
    }

    private fun pingConnections() {
        var flag = false
        for ((key, connection) in connections) {
            if (connection is LanConnection && connection.isConnected) {
                val command = String.format("ping -c 1 -w 10 %s", shellQuote(key))

                val execResult = ShellUtils.execCmd(command, false)
                // A non-zero exit counts as unreachable; the connection is disconnected but its
                // key stays in the map.
                if (execResult.result != 0) {
                    connection.disconnect()
                    emitFailed()
                }
                flag = true
            }
        }

        // While any LAN connection is up the pings repeat every ten seconds; otherwise the monitor
        // stops rather than looping without pause.
        if (flag) {
            Thread.sleep(10000)
        } else {
            // Holding the same lock as startMonitor keeps a LAN connect that finds the monitor
            // still running from having it stopped right after by this stale check.
            synchronized(this) {
                if (connections.values.none { it is LanConnection && it.isConnected }) {
                    stopMonitor()
                }
            }
        }
    }


    private fun shellQuote(value: String): String {
        // Each embedded quote becomes '\'' inside single quotes, so a'b turns into 'a'\''b'.
        return "'" + value.replace("'", "'\\''") + "'"
    }


    private fun connectBluetoothDevice(
        device: BluetoothDevice,
        block: (() -> Unit)?,
    ) {
        val connection = connections.getOrPut(
            device.address,
        ) {
            // The SPP link is BluetoothPort's; its streams carry the bytes the connection buffers.
            object : Connection() {
                val port = BluetoothPort()
                override fun connect() = apply {
                    // The port is opened only when not yet connected, and its streams then become
                    // the connection's streams.
                    if (!isConnected) port.open(device.address).also { outputStream = port.outputStream; inputStream = port.inputStream }
                }
                override fun disconnect() = apply { port.disconnect() }
                /**
                 * Connected only when both the port and the base connection report it.
                 */
                override val isConnected get() = port.isConnected() && super.isConnected
            }
        }
        try {
            LogUtils.d("${device.address}: start connect")
            connection.connect()
        } catch (e: ConnectException) {
            connections.remove(device.address)
            block?.let {
                it()
            }
            emitFailed()
            LogUtils.e("${device.address}: connect fail", e)
        }

        // Bluetooth and serial connections get a reconnect handler, LAN ones rely on the ping
        // monitor instead, and brand ones get neither.
        if (connection.isConnected) {
            emitSuccess()
            listenReconnect(connection)
        }
    }

    // 连接断开时通知失败并发出重连事件
    fun listenReconnect(connection: Connection) {
        // On a drop the handler publishes "failed" and "event_printer_reconnect", each from its
        // own coroutine on PrintDispatcher's scope.
        connection.registerReconnectHandler {
            emitFailed()
            PrintDispatcher.getScope().launch {
                EventFlowHolder.flow.emit("event_printer_reconnect")
            }
        }
    }


    private fun emitFailed() {
        // emit suspends, so these blocking pool threads launch it as a coroutine instead of
        // calling it directly.
        PrintDispatcher.getScope().launch {
            EventFlowHolder.flow.emit("failed")
        }
    }


    private fun emitSuccess() {
        PrintDispatcher.getScope().launch {
            EventFlowHolder.flow.emit("success")
        }
    }


    private fun connectBrandDevice(
        brandName: String, block: (() -> Unit)?,
    ) {
        val connection = connections.getOrPut(
            brandName,
        ) {
            BrandConnection(brandName)
        }
        try {
            LogUtils.d("$brandName: start connect")
            connection.connect()
        } catch (e: ConnectException) {
            connections.remove(brandName)
            block?.let {
                it()
            }
            emitFailed()
            LogUtils.e("$brandName: connect fail", e)
        }

        if (connection.isConnected) {
            LogUtils.d("$brandName: connect success")
            emitSuccess()
        }
    }

    /**
     * 串口连接（缓存）
     */
    private fun connectSerialDevice(sn: String, block: (() -> Unit)?) {
        val connection = connections.getOrPut(sn) { SerialConnection(sn) }
        try {
            LogUtils.d("$sn: start connect")
            connection.connect()
        } catch (e: ConnectException) {
            connections.remove(sn)
            block?.let { it() }
            emitFailed()
            LogUtils.e("$sn: connect fail", e)
        }
        if (connection.isConnected) {
            emitSuccess()
            listenReconnect(connection)
        }
    }

    /**
     * 通用：按连接类型连接打印机
     */
    fun ensurePrinterConnected(
        connectType: String,
        sn: String,
        listener: IConnectListener?,
    ) {
        var cs: Int = 0
        var address: String? = ""

        // This path bypasses the connections map; only bluetooth, lan and usb set an address, and
        // any other type leaves it empty so nothing connects.
        when (connectType) {
            "bluetooth" -> {
                address = sn
                cs = 2

            }

            "lan" -> {
                address = sn
                cs = 3

            }

            "usb" -> {
                // For usb, sn yields a vendor and product ID pair, and the matching device's name
                // becomes the address; no match leaves it null and skips the connect.
                val (vid, pid) = sn.getUsbDeviceVidPid()
                val deviceEntity = TagPrinter.getUsbDevice(vid, pid)
                address = deviceEntity?.deviceName
                cs = 1
            }

            else -> {}
        }

        if (!address.isNullOrBlank()) {
            val application = Utils.getApp()
            TagPrinter.connect(
                application,
                cs, address,
                listener
            )
        }
    }

    /**
     * 断开连接
     */
    fun disconnect(sn: String) {
        if (sn.isEmpty()) {
            return
        }
        // An unknown key is a no-op, since remove returns null.
        connections.remove(sn)?.disconnect()
    }

    private fun connectLanDevice(
        ip: String,
        block: (() -> Unit)?,
        port: Int,
    ) {
        // Cached by IP alone, so a later call with the same IP and another port reuses the
        // existing LanConnection.
        val connection = connections.getOrPut(ip) {
            LanConnection(ip, port)
        }
        try {
            LogUtils.d("$ip: start connect")
            connection.connect()
        } catch (e: ConnectException) {
            connections.remove(ip)
            block?.let {
                it()
            }
            emitFailed()
            LogUtils.e("$ip: connect fail", e)
        }

        if (connection.isConnected) {
            LogUtils.d("$ip: connect success")
            emitSuccess()
            startMonitor()
        }
    }


    private class PingThread : Thread() {
        override fun run() {
            // Each pass pings every connected LAN printer; the sleep inside pingConnections paces
            // the loop.
            while (!isInterrupted) {
                pingConnections()
            }
        }
    }


    fun sendData(bytes: ByteArray, address: String) {
        if (address.isEmpty()) return
        // With no connection under address nothing is sent; otherwise the bytes are buffered then
        // sent, and any exception is printed rather than thrown.
        connections[address]?.apply {
            try {
                println("buffer = ${bytes.size}")
                append(bytes)
                resetAndSend()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
