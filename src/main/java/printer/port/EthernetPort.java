/*
 * Network port that sends print data over a TCP socket to a host resolved from portInfo and checks
 * reachability with the system ping command. open connects with a 1000 ms timeout and registers
 * wifiReceiver, whose Wi-Fi disconnect event raises a status 4 error that closes the port.
 * getStatus runs a ping on the work executor. A failed ping marks the port disconnected, reports
 * status 4, closes the port and then delivers 0 to the caller; success delivers 1.
 */
package printer.port;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.NetworkOnMainThreadException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import app.AppContext;
import printer.LanPrinterSetting;
import app.log.AppLogger;
import net.posprinter.posprinterface.IStatusCallback;
import result.PortResult;
import status.ResultCode;

/**
 * 网络端口：通过9100端口连接，状态查询使用ping
 */
public class EthernetPort extends BasePort {
    /**
     * Resolved in open; ping uses its host address.
     */
    public InetAddress address; // ping对象
    public OutputStream outputStream;
    public InputStream inputStream;
    /**
     * Replaced in open and set to null by disconnect; write and isConnected read it once into a
     * local and check that copy for null.
     */
    public Socket socket = new Socket();
    /**
     * Acts only when the network info in a NETWORK_STATE_CHANGED_ACTION broadcast is DISCONNECTED;
     * other states are ignored.
     */
    public final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                @SuppressLint("MissingPermission") NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    reportError(4, "WIFI INTERRUPT");
                }
            }
        }
    };
    /**
     * Last ping outcome, 1 for a zero exit status and 0 otherwise; notifyStatus reads it on the
     * callback executor.
     */
    public int pingResult = 0;

    public final void notifyStatus(IStatusCallback callback) {
        callback.receive(pingResult);
    }

    public final void pingAndNotify(IStatusCallback callback) {
        // Takes at least 2000 ms because ping sleeps first, which is why getStatus runs this on
        // the work executor.
        pingResult = ping(address.getHostAddress());
        if (pingResult == 0) { //未连接/断开连接状态
            // Cleared here directly, so write and WriteLoop see the port as down before close's
            // queued teardown runs.
            connected = false;
            AppContext.callbackExecutor.execute(this::onPingFail);
            close();
        }

        // Runs in both cases, so the caller still receives 0 after the failure path has been
        // queued.
        AppContext.callbackExecutor.execute(() -> notifyStatus(callback));
    }

    /**
     * Example: for address A it runs "ping -c 1 -w 5 A"; exit status 0 gives 1, while any other
     * status or any exception gives 0.
     */
    public final int ping(String ip) {
        int result = 0;
        Process p = null;
        BufferedReader buf = null;
        try {
            Thread.sleep(2000);
            // -c是ping包的数量，-w是超时时长
            p = Runtime.getRuntime().exec("ping -c 1 -w " + "5" + " " + ip);
            InputStream input = p.getInputStream();
            buf = new BufferedReader(new InputStreamReader(input));
            // 读完ping的输出
            while ((buf.readLine()) != null) {
            }
            // Called only after the output has been read to the end, so the process is not left
            // waiting on a full output pipe.
            int status = p.waitFor();

            if (status == 0) {
                result = 1;
            } else {
                result = 0;
            }
        } catch (Exception ignored) {
        } finally {
            if (p != null) {
                // destroy runs after a normal exit as well, and the reader is closed on its own.
                p.destroy();
            }
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public final void onPingFail() {
        reportStatus(4, "Ping Fail");
    }

    @Override
    public void getStatus(byte[] parms, IStatusCallback callback) {
        // When not connected the callback gets 0 at once on the caller's thread, and no ping is
        // run.
        if (!connected) {
            callback.receive(0);
            return;
        }

        AppContext.workExecutor.execute(() -> pingAndNotify(callback));
    }

    @Override
    public PortResult open(String portInfo) {
        try {
            // A host name is resolved here; any failure is reported as a portInfo error.
            address = InetAddress.getByName(portInfo);
        } catch (Exception e) {
            return new PortResult(ResultCode.OpenPortFailed, "PortInfo error !\n");
        }
        try {
            // Printers are reached over raw TCP, port 9100 unless LanPrinterSetting names another; the
            // connect gives up after 1000 ms.
            InetSocketAddress socketAddr = new InetSocketAddress(address, LanPrinterSetting.getPort());
            // A new Socket for each open, since a Java Socket cannot be connected a second time.
            socket = new Socket();
            socket.connect(socketAddr, 1000);
            //设置发送缓冲区大小
            socket.setSendBufferSize(512);

            outputStream = null;
            outputStream = socket.getOutputStream();

            inputStream = null;
            inputStream = socket.getInputStream();

            connected = true;

            //添加对WIFI状态的监听
            IntentFilter intent = new IntentFilter("android.net.wifi.STATE_CHANGE");
            AppContext.getContext().registerReceiver(wifiReceiver, intent);
        } catch (NetworkOnMainThreadException e) {
            return new PortResult(ResultCode.OpenPortFailed, e.toString());
        } catch (UnknownHostException e) {
            return new PortResult(ResultCode.OpenPortFailed, e.toString());
        } catch (IOException e) {
            return new PortResult(ResultCode.OpenPortFailed, e.toString());
        } catch (Exception e) {
            return new PortResult(ResultCode.OpenPortFailed, e.toString());
        }
        return new PortResult(ResultCode.OpenPortSuccess, "Open ethernet port success !\n");
    }

    @Override
    public PortResult write(byte[] data, int offset, int length) {
        Socket s = socket;
        // A failed check returns without calling disconnect.
        if (!connected || outputStream == null || s == null || !s.isConnected()) {
            return new PortResult(ResultCode.WriteDataFailed, "Ethernet port was close !\n");
        }
        try {
            outputStream.write(data, offset, length);
        } catch (Exception e) {
            // The error is only logged and returned; connected is left as is, so the caller's
            // error path does the close.
            AppLogger.log("EthernetPort发送数据异常:" + e.getMessage());
            return new PortResult(ResultCode.WriteDataFailed, e.toString());
        }
        return new PortResult(ResultCode.WriteDataSuccess, "Send " + length + " bytes .\n", length);
    }

    @Override
    public void disconnect() {
        try {
            connected = false;

            if (outputStream != null) outputStream.flush();

            if (socket != null) socket.close();

            outputStream = null;
            inputStream = null;
            // From here on, write fails its check and isConnected returns false until open runs
            // again.
            socket = null;

            AppContext.getContext().unregisterReceiver(wifiReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isConnected() {
        Socket s = socket;
        if (connected && (s == null || !s.isConnected()))
            connected = false;
        return connected;
    }
}
