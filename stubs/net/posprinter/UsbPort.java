// Stand-in for the posprinter SDK's USB port: opens the attached device by name through UsbManager
// and writes to its first bulk OUT endpoint.
package net.posprinter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import app.AppContext;
import printer.port.BasePort;
import result.PortResult;
import status.ResultCode;

public class UsbPort extends BasePort {
    public UsbDeviceConnection deviceConnection;
    public UsbInterface usbInterface;
    public UsbEndpoint outEndpoint;

    @Override
    public PortResult open(String deviceName) {
        Context context = AppContext.getContext();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = manager.getDeviceList().get(deviceName);
        if (device == null) {
            return new PortResult(ResultCode.OpenPortFailed, "USB device not found !\n");
        }
        if (!manager.hasPermission(device)) {
            PendingIntent intent = PendingIntent.getBroadcast(context, 0,
                    new Intent("net.posprinter.USB_PERMISSION"), PendingIntent.FLAG_IMMUTABLE);
            manager.requestPermission(device, intent);
            return new PortResult(ResultCode.OpenPortRequestPermission, "Request USB permission\n");
        }
        for (int i = 0; i < device.getInterfaceCount() && outEndpoint == null; i++) {
            UsbInterface candidate = device.getInterface(i);
            for (int j = 0; j < candidate.getEndpointCount(); j++) {
                UsbEndpoint endpoint = candidate.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    usbInterface = candidate;
                    outEndpoint = endpoint;
                    break;
                }
            }
        }
        if (outEndpoint == null) {
            return new PortResult(ResultCode.OpenPortFailed, "No bulk out endpoint !\n");
        }
        deviceConnection = manager.openDevice(device);
        if (deviceConnection == null || !deviceConnection.claimInterface(usbInterface, true)) {
            return new PortResult(ResultCode.OpenPortFailed, "Open USB device failed !\n");
        }
        connected = true;
        return new PortResult(ResultCode.OpenPortSuccess, "Open USB port success !\n");
    }

    @Override
    public PortResult write(byte[] data, int offset, int count) {
        if (!connected || deviceConnection == null) {
            return new PortResult(ResultCode.WriteDataFailed, "USB port was close !\n");
        }
        int sent = deviceConnection.bulkTransfer(outEndpoint, data, offset, count, 3000);
        if (sent < 0) {
            return new PortResult(ResultCode.WriteDataFailed, "USB write failed !\n");
        }
        return new PortResult(ResultCode.WriteDataSuccess, "Send " + sent + " bytes .\n", sent);
    }

    @Override
    public void disconnect() {
        connected = false;
        if (deviceConnection != null) {
            if (usbInterface != null) {
                deviceConnection.releaseInterface(usbInterface);
            }
            deviceConnection.close();
            deviceConnection = null;
        }
        outEndpoint = null;
        usbInterface = null;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }
}
