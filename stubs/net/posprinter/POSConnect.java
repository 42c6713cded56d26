// Stand-in for the posprinter SDK's entry point (not served by any registry). It hands out the
// project's own port classes (printer.port) for Bluetooth, LAN and serial links and UsbPort for USB.
package net.posprinter;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import printer.port.BluetoothPort;
import printer.port.EthernetPort;
import printer.port.SerialPort;

public class POSConnect {
    public static void init(Context context) {
        AppContext.init(context);
    }

    /** 1 USB, 2 Bluetooth, 3 LAN, 4 serial; any other type gives null. */
    public static IDeviceConnection createDevice(int type) {
        switch (type) {
            case 1:
                return new UsbPort();
            case 2:
                return new BluetoothPort();
            case 3:
                return new EthernetPort();
            case 4:
                return new SerialPort();
            default:
                return null;
        }
    }

    public static List<UsbDevice> getUsbDevices(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(manager.getDeviceList().values());
    }
}
