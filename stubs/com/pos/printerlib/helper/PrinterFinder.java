// Stand-in for the pos printerlib SDK: finds the attached USB printer (interface class 7, or the
// given device), asks for permission and opens it.
package com.pos.printerlib.helper;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class PrinterFinder {
    private static final String ACTION_PERMISSION = "com.pos.printerlib.USB_PERMISSION";
    private final Context context;
    private final UsbManager manager;
    private UsbDevice device;
    private UsbInterface usbInterface;

    public PrinterFinder(Context context, UsbDevice device) {
        this.context = context;
        this.manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.device = device;
    }

    /** True when a printer is attached and may be opened. */
    public boolean enumerateDevices() {
        if (device == null) {
            for (UsbDevice candidate : manager.getDeviceList().values()) {
                for (int i = 0; i < candidate.getInterfaceCount(); i++) {
                    if (candidate.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                        device = candidate;
                    }
                }
            }
        }
        return device != null && manager.hasPermission(device);
    }

    /** False when there is no printer to ask for. */
    public boolean requestPermission(IPrinterPortListener listener) {
        if (device == null) return false;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                c.unregisterReceiver(this);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    listener.onChanged();
                }
            }
        }, new IntentFilter(ACTION_PERMISSION), Context.RECEIVER_NOT_EXPORTED);
        manager.requestPermission(device, PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE));
        return true;
    }

    public void getDeviceInterface() {
        usbInterface = device == null || device.getInterfaceCount() == 0 ? null : device.getInterface(0);
    }

    public UsbEndpointData assignEndpoint() {
        UsbEndpoint in = null;
        UsbEndpoint out = null;
        for (int i = 0; usbInterface != null && i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) in = endpoint;
            else out = endpoint;
        }
        return new UsbEndpointData(in, out);
    }

    public UsbDeviceConnection openDevice() {
        if (device == null || usbInterface == null) return null;
        UsbDeviceConnection connection = manager.openDevice(device);
        if (connection != null && !connection.claimInterface(usbInterface, true)) {
            connection.close();
            return null;
        }
        return connection;
    }
}
