// Stand-in for the pos printerlib SDK: bulk transfers to and from the USB printer.
package com.pos.printerlib.helper;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import java.util.Arrays;

public class PrinterPort {
    private final UsbDeviceConnection connection;
    private final UsbEndpoint in;
    private final UsbEndpoint out;

    public PrinterPort(Context context, UsbDeviceConnection connection, UsbEndpoint in, UsbEndpoint out) {
        this.connection = connection;
        this.in = in;
        this.out = out;
    }

    public int sendMsg(byte[] data) {
        if (connection == null || out == null) return -1;
        return connection.bulkTransfer(out, data, data.length, 3000);
    }

    /** What the printer answered; a single 0xFF when nothing came. */
    public byte[] readMsg() {
        byte[] buffer = new byte[64];
        int n = connection == null || in == null ? -1 : connection.bulkTransfer(in, buffer, buffer.length, 200);
        return n > 0 ? Arrays.copyOf(buffer, n) : new byte[]{(byte) 0xFF};
    }
}
