// Stand-in for the pos printerlib SDK: the bulk IN and OUT endpoints of the printer.
package com.pos.printerlib.helper;

import android.hardware.usb.UsbEndpoint;

public class UsbEndpointData {
    private final UsbEndpoint in;
    private final UsbEndpoint out;

    public UsbEndpointData(UsbEndpoint in, UsbEndpoint out) {
        this.in = in;
        this.out = out;
    }

    public UsbEndpoint getIn() { return in; }
    public UsbEndpoint getOut() { return out; }
}
