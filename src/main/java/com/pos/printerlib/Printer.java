/*
 * Drives a USB printer through one shared instance. init finds the device and, at once or after a
 * permission grant, builds the PrinterPort that every later call writes to and reads from, so init
 * must finish setup before print, cutPaper or getPrinterVersion are used. print renders a layout
 * to a bitmap, turns it into black-and-white bytes, splits them into packages on a background
 * executor, and sends each one. Between packages it polls status bytes through judge, which passes
 * status codes to the caller's callback.
 */
package com.pos.printerlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pos.printerlib.command.PrintCMD;
import com.pos.printerlib.helper.IPrinterPortListener;
import com.pos.printerlib.helper.PrinterFinder;
import com.pos.printerlib.helper.PrinterPort;
import com.pos.printerlib.helper.UsbEndpointData;
import com.pos.printerlib.printview.PrinterLayout;
import com.pos.printerlib.status.PrinterStatusCallback;
import com.pos.printerlib.utils.AppExecutors;
import com.pos.printerlib.utils.DataUtils;
import com.pos.printerlib.utils.Subcontract;

public class Printer {

    /**
     * The holder class is loaded on first call, and JVM class initialization creates the single
     * Printer once, so every caller shares its port and context.
     */
    public static Printer getInstance() {
        return InstanceHolder.instance;
    }

    public static final class InstanceHolder {
        private static Printer instance = new Printer();

        private InstanceHolder() {}
    }

    private Printer() {}

    private PrinterFinder mPrinterFinder;

    PrinterPort mPrinterPort;
    Context mContext;
    private final int UPDATE_UI_MSG = 101;

    private Handler mHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    private UsbEndpointData usbEndpointData = null;
    private UsbDeviceConnection usbDeviceConnection = null;

    /**
     * Steps run in a fixed order: the interface is claimed, endpoints are assigned, and the device
     * is opened before the port is built from the connection and the in and out endpoints. Each
     * call replaces mPrinterPort.
     */
    private void initPost(){
        mPrinterFinder.getDeviceInterface();

        usbEndpointData = mPrinterFinder.assignEndpoint();

        usbDeviceConnection = mPrinterFinder.openDevice();

        mPrinterPort = new PrinterPort(mContext, usbDeviceConnection, usbEndpointData.getIn(),usbEndpointData.getOut());
    }
    /**
     * Passed to requestPermission, so port setup finishes in onChanged once PrinterFinder reports
     * the change.
     */
    private IPrinterPortListener listener = new IPrinterPortListener() {
        @Override
        public void onChanged() {
            initPost();
        }
    };


    /**
     * When enumerateDevices returns false, mPrinterPort stays unset until the listener fires;
     * otherwise the port is built before init returns.
     */
    public void init(Context context){
        mContext = context;

        mPrinterFinder = new PrinterFinder(mContext, null);

        if (!mPrinterFinder.enumerateDevices()) {
            mPrinterFinder.requestPermission(listener);
        }else {
            initPost();
        }
    }

    /**
     * A null layout returns with no callback, and so does a failed bitmap conversion, since
     * failure is empty. The USB traffic runs on the diskIO executor, not the caller's thread.
     */
    public void print(PrinterLayout printerLayout, PrinterStatusCallback callback){
        if(printerLayout == null){
            return;
        }
        printerLayout.viewToBitmap(new PrinterLayout.ViewToBitmapListener() {
            @Override
            public void success(Bitmap bitmap) {
                Runnable savePhotoRunnable = new Runnable() {
                    @Override
                    public void run() {
                        byte[] pdata = DataUtils.sendBWImage(bitmap,mContext);
                        boolean readStatus = true;

                        Subcontract subcontract = new Subcontract();
                        subcontract.goSubcontract(pdata);

                        // A package is sent only if the previous poll saw a ready byte. If all
                        // 10000 reads pass with no ready byte, readStatus stays false, and each
                        // later package is skipped but still polled. For example, with 3 packages
                        // and no ready byte after package 2, package 3 is never sent.
                        for (int i = 0; i < subcontract.packageCount; i++) {
                            if(readStatus){
                                mPrinterPort.sendMsg(subcontract.getBytes()[i]);
                            }
                            readStatus = false;
                            // poll the status until the printer is ready for the next package
                            for(int j = 0;j < 10000;j++ ){

                                byte[] msg = mPrinterPort.readMsg();
                                if(judge(msg,callback)){
                                    readStatus = true;
                                    break;
                                }
                                mPrinterPort.sendMsg(PrintCMD.queryStatus());
                            }
                        }
                        // Status 3 is reported once the loop ends, however many packages were
                        // sent.
                        callback.onStatus(3);
                    }
                };

                AppExecutors.getInstance().diskIO().execute(savePhotoRunnable);
            }

            @Override
            public void failure() {

            }
        });
    }

    // reports the status byte to the callback; returns true only when the printer is ready
    final boolean judge(byte[] msg, PrinterStatusCallback callback) {
        boolean checkStatus = false;
        // Only bytes whose upper four bits are zero, other than 11, are checked. Bits are tested
        // in order 4, 8, 2, 1, and only the first match is reported: 0x06 gives onStatus(0) and
        // not 4.
        if((msg[0] & 240) == 0 && msg[0] != 11) {
            if(msg[0] == 0) {
                callback.onStatus(5);
                checkStatus = true;
            }else if((msg[0] & 4) != 0) {
                callback.onStatus(0);
                Log.e("readMsg","printer over heat");
            }else if((msg[0] & 8) != 0) {
                Log.e("readMsg","motor over heat");
                callback.onStatus(1);
            }else if((msg[0] & 2) != 0) {
                Log.d("readMsg","hatch cover is open");
                callback.onStatus(4);
            }else if((msg[0] & 1) != 0) {
                Log.e("readMsg","no paper");
                callback.onStatus(2);
            }
        }
        return checkStatus;
    }

    /**
     * Returns at once; the cut command is sent on the diskIO executor.
     */
    public void cutPaper(){
        AppExecutors.getInstance().diskIO().execute(cutPaperRunnable);
    }

    Runnable cutPaperRunnable = new Runnable() {
        @Override
        public void run() {
            mPrinterPort.sendMsg(PrintCMD.cutPaper());
        }
    };

    /**
     * Blocks the caller while it sends the query and reads the reply. Reply bytes 1 to 5 become
     * the string, using the default charset, so the reply needs at least 6 bytes.
     */
    public String getPrinterVersion(){
        mPrinterPort.sendMsg(PrintCMD.getVersionInfo());
        byte[] msg = mPrinterPort.readMsg();
        byte[] version = new byte[5];

        for(int i = 1; i < 6; ++i) {
            version[i - 1] = msg[i];
        }
        return new String(version);
    }

}
