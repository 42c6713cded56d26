/*
 * Holds one shared connection to a USB printer and sends it paper cuts and image print jobs. init
 * looks for the device. If access is already allowed it calls initPost at once. Otherwise it asks
 * for permission and passes a listener that calls initPost. initPost opens the device, reports the
 * result to the connect listener and builds the PrinterPort that all later sends and reads go
 * through, so connectListener must be set before init for the result to arrive. print renders a
 * layout to a bitmap, splits it into packets and sends them on a background executor, reporting
 * status codes through a callback.
 */
package com.fensaren.hardware.brand.tianyu;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fensaren.hardware.IInterface.TianYuConnectListener;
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

import kotlin.jvm.internal.DefaultConstructorMarker;

public class Printer {
    /**
     * Message code the main-thread handler switches on.
     */
    private final int UPDATE_UI_MSG = 101;

    /**
     * The holder class is only initialised when getInstance is first called, and the JVM's class
     * initialisation creates exactly one Printer.
     */
    public static final class InstanceHolder {
        private static Printer instance = new Printer(null);

        private InstanceHolder() {
        }

        public static Printer getInstance() {
            return instance;
        }
    }

    public static Printer getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Set by init and used both to build the PrinterPort and to convert bitmaps for printing.
     */
    private Context mContext;

    private PrinterFinder mPrinterFinder;
    private PrinterPort mPrinterPort;

    private UsbEndpointData usbEndpointData = null;
    /**
     * Stays null until initPost opens the device, and isConnected reports readiness from this
     * field alone.
     */
    private UsbDeviceConnection usbDeviceConnection = null;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_UI_MSG:
                    break;
            }
        }
    };

    /**
     * Receives 0 after a successful open and -1 when the device cannot be opened or permission
     * cannot be requested.
     */
    private TianYuConnectListener mConnectListener;

    /**
     * Given to requestPermission so that the library's single callback finishes setup through
     * initPost.
     */
    private IPrinterPortListener listener = this::initPost;

    private Printer() {

    }

    public Printer(DefaultConstructorMarker marker) {
        this();
    }

    public void init(Context context) {
        mContext = context;
        mPrinterFinder = new PrinterFinder(mContext, null);

        // A true result means the device can be opened without asking the user, so setup finishes
        // right away.
        if (mPrinterFinder.enumerateDevices()) {
            initPost();
        } else {
            // 没有默认权限，需要申请
            if (!mPrinterFinder.requestPermission(listener)) {
                if (mConnectListener != null) {
                    mConnectListener.onConnect(-1);
                }
            }
        }
    }

    /**
     * Finds the interface, assigns the endpoints and then opens the device, in that order, because
     * the port needs both the connection and the in/out endpoints.
     */
    private void initPost() {
        mPrinterFinder.getDeviceInterface();
        usbEndpointData = mPrinterFinder.assignEndpoint();
        usbDeviceConnection = mPrinterFinder.openDevice();
        if (mConnectListener != null) {
            // The listener is told before mPrinterPort is assigned, so a send from inside
            // onConnect would still use the previous port, or null on the first connect.
            mConnectListener.onConnect(usbDeviceConnection == null ? -1 : 0);
        }
        mPrinterPort = new PrinterPort(mContext,
                usbDeviceConnection,
                usbEndpointData.getIn(),
                usbEndpointData.getOut());
    }

    public void connectListener(TianYuConnectListener connectListener){
        mConnectListener = connectListener;
    }

    public boolean isConnected() {
        return usbDeviceConnection != null;
    }

    public void cutPaper() {
        if (!isConnected()) {
            return;
        }
        // Runs on the library's disk IO executor so the USB write does not block the caller.
        AppExecutors.getInstance().diskIO().execute(cutPaperRunnable);
    }

    Runnable cutPaperRunnable = () -> mPrinterPort.sendMsg(PrintCMD.cutPaper());

    /**
     * Waits for the reply on the calling thread, skips byte 0 and returns bytes 1 to 5, so a reply
     * must be at least 6 bytes long.
     */
    public String getPrinterVersion() {
        mPrinterPort.sendMsg(PrintCMD.getVersionInfo());
        byte[] v = mPrinterPort.readMsg();
        byte[] v_a = new byte[5];
        for (int i = 1; i < 6; i++) {
            v_a[i - 1] = v[i];
        }
        return new String(v_a);
    }

    public String getSerial() {
        if (!isConnected()) {
            // Returns an empty string rather than null when no device is open.
            return "";
        }
        return usbDeviceConnection.getSerial();
    }

    /**
     * Returns without calling the callback when the printer is not connected, when the layout is
     * null, or when bitmap conversion fails. Otherwise the callback gets status codes and a final
     * 3.
     */
    public void print(PrinterLayout printerLayout, final PrinterStatusCallback printerStatusCallback) {
        if (!isConnected()) {
            return;
        }
        if (printerLayout == null) {
            return;
        }
        printerLayout.viewToBitmap(new PrinterLayout.ViewToBitmapListener() {
            @Override
            public void success(Bitmap bitmap) {
                Runnable r = () -> {
                    byte[] dataImage = DataUtils.sendBWImage(bitmap, getContext(Printer.this));//将bitmap转为点阵数组
                    Subcontract subcontract = new Subcontract();
                    subcontract.goSubcontract(dataImage);//分包
                    // Starts as true so the first packet is always sent.
                    boolean isResponse = true;
                    for (int i = 0; i < subcontract.packageCount; i++) {
                        //上一包无响应时不再发送，只继续查询状态
                        if (isResponse) {
                            getPrinterPort(Printer.this).sendMsg(subcontract.getBytes()[i]);
                        }
                        isResponse = false;
                        for (int j = 0; j < 10000; j++) {//连续读取10000次，来判断打印机是否有返回值
                            byte[] chkInfo = getPrinterPort(Printer.this).readMsg();
                            if (judgeResponse(Printer.this, chkInfo, printerStatusCallback)) {
                                isResponse = true;
                                break;
                            } else {
                                // Each read that is not a normal status triggers a fresh status
                                // query before the next read.
                                getPrinterPort(Printer.this).sendMsg(PrintCMD.queryStatus());
                            }
                        }
                    }

                    // Reported once the loop ends, whether or not every packet was sent.
                    printerStatusCallback.onStatus(3);
                };
                AppExecutors.getInstance().diskIO().execute(r);
            }

            @Override
            public void failure() {
            }
        });

    }

    /**
     * Static accessors that the print lambdas call with Printer.this to reach private state.
     */
    public static Context getContext(Printer printer) {
        return printer.mContext;
    }

    public static PrinterPort getPrinterPort(Printer printer) {
        return printer.mPrinterPort;
    }

    public static boolean judgeResponse(Printer printer, byte[] data, PrinterStatusCallback printerStatusCallback) {
        return printer.judge(data, printerStatusCallback);
    }


    //返回值：true表示打印机正常
    private boolean judge(byte[] data, PrinterStatusCallback printerStatusCallback) {
        // Only status bytes whose high nibble is zero, other than 0x0B, are examined. Checks run
        // in order, so 0x06 reports overheat (0) before the hatch bit, and 0x03 reports an open
        // hatch (4) rather than no paper.
        if ((data[0] & 0xF0) == 0x00 && data[0] != 0x0B) {

            if (data[0] == 0x00) {//正常
                printerStatusCallback.onStatus(5);
                return true;

            } else if ((data[0] & 0x04) != 0x00 || (data[0] & 0x0C) == 0x0C) {//打印机过热
                printerStatusCallback.onStatus(0);
                Log.e("readMsg", "printer over heat");

            } else if ((data[0] & 0x08) != 0x00) {//马达过热
                Log.e("readMsg", "motor over heat");
                printerStatusCallback.onStatus(1);

            } else if ((data[0] & 0x02) != 0x00) {//打开仓盖
                Log.d("readMsg", "hatch cover is open");
                printerStatusCallback.onStatus(4);

            } else if ((data[0] & 0x01) != 0x00) {//缺纸
                Log.e("readMsg", "no paper");
                printerStatusCallback.onStatus(2);
            }
        }
        return false;
    }


}
