/*
 * Bluetooth port that opens an insecure RFCOMM socket to a device given by its address and writes
 * print data to the socket's output stream. A successful open registers stateReceiver for adapter
 * state changes and ACL disconnects. Either event reports status 7 and then a status 4 error that
 * closes the port; disconnect unregisters the receiver.
 */
package printer.port;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import app.AppContext;
import result.PortResult;
import status.ResultCode;

public class BluetoothPort extends BasePort {
    /**
     * Service UUID passed to createInsecureRfcommSocketToServiceRecord in open.
     */
    public final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public BluetoothAdapter adapter = null;
    public BluetoothDevice device = null;
    public BluetoothSocket socket = null;
    public OutputStream outputStream = null;
    public InputStream inputStream = null;
    /**
     * Registered by open after the socket connects and unregistered in disconnect; its reportError
     * calls close the port.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "android.bluetooth.adapter.action.STATE_CHANGED":
                    int blueState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 0);
                    // Only the state value 13 triggers the reports; other adapter states are
                    // ignored.
                    if (blueState == 13) {
                        //蓝牙适配器被关闭
                        reportStatus(7, "BLUETOOTH STATE TURNING OFF");
                        reportError(4, "BLUETOOTH DETACHED");
                    }
                    break;
                //远程设备的ACL连接断开
                case "android.bluetooth.device.action.ACL_DISCONNECTED":
                    BluetoothDevice lost = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Disconnects of other devices are skipped; when either the lost device or the
                    // stored device is null, the event is treated as belonging to this port.
                    if (lost != null && device != null && !device.getAddress().equals(lost.getAddress()))
                        break;
                    reportStatus(7, "BLUETOOTH ACL DISCONNECTED");
                    reportError(4, "BLUETOOTH DETACHED");
                    break;
            }
        }
    };

    public BluetoothPort() {
        //获取蓝牙的连接器，如果不支持蓝牙设备则返回null
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public PortResult open(String portInfo) {
        // Rejects a value that is not a well-formed Bluetooth hardware address before the adapter
        // is touched.
        if (!BluetoothAdapter.checkBluetoothAddress(portInfo))
            return new PortResult(ResultCode.OpenPortFailed, "PortInfo error !\n");
        try {
            if (adapter == null) {
                return new PortResult(ResultCode.OpenPortFailed, "Not Bluetooth adapter !\n");
            }
            if (!adapter.isEnabled()) {
                return new PortResult(ResultCode.OpenPortFailed, "Bluetooth adapter was closed !\n");
            }

            //取消邻边蓝牙的搜索，否则可能会影响数据传输
            adapter.cancelDiscovery();
            device = adapter.getRemoteDevice(portInfo);
            socket = device.createInsecureRfcommSocketToServiceRecord(sppUuid);
            // Blocks until the link is up or throws; any exception in this block becomes
            // OpenPortFailed with the exception text.
            socket.connect();
            outputStream = null;
            outputStream = socket.getOutputStream();
            inputStream = null;
            inputStream = socket.getInputStream();
            // Set only after both streams are obtained, and before the receiver is registered.
            connected = true;

            IntentFilter intent = new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED");
            intent.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            AppContext.getContext().registerReceiver(stateReceiver, intent);
        } catch (Exception e) {
            return new PortResult(ResultCode.OpenPortFailed, e.toString());
        }
        return new PortResult(ResultCode.OpenPortSuccess, "Open bluetooth port success !\n");
    }

    @Override
    public PortResult write(byte[] data, int offset, int count) {
        // A failed check also runs disconnect, which clears the flag and unregisters the receiver
        // before the failure is returned.
        if (!connected || !socket.isConnected() || outputStream == null) {
            disconnect();
            return new PortResult(ResultCode.WriteDataFailed, "bluetooth port was close !\n");
        }
        try {
            // Stream exceptions are returned as WriteDataFailed without changing connected;
            // closing is left to the caller's error path.
            outputStream.write(data, offset, count);
        } catch (Exception e) {
            return new PortResult(ResultCode.WriteDataFailed, e.toString());
        }
        return new PortResult(ResultCode.WriteDataSuccess, "Send " + count + " bytes .\n", count);
    }

    @Override
    public void disconnect() {
        // connected is cleared first, so it is false even if a later step throws; any exception
        // ends the method silently at that step.
        try {
            connected = false;

            if (outputStream != null) outputStream.flush();

            if (socket != null) socket.close();

            outputStream = null;
            inputStream = null;

            //注销蓝牙状态监听
            AppContext.getContext().unregisterReceiver(stateReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isConnected() {
        if (connected)
            connected = socket.isConnected();

        return connected;
    }
}
