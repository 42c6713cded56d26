/*
 * Shared connection logic for printer ports: subclasses supply open, write, disconnect and
 * isConnected, and this class builds connect, sendData, close and status callbacks on top of them.
 * In asynchronous mode, connect runs openPort on AppContext.workExecutor. A successful open then
 * starts a WriteLoop thread, which takes byte arrays that sendData queues and writes them in
 * 512-byte chunks. Status and errors reach posListener and connectListener through
 * AppContext.callbackExecutor, and close runs closeAndCleanup on the work executor. With syncMode
 * set, sendData writes on the caller's thread, callbacks run directly and close calls release.
 */
package printer.port;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;

import app.AppContext;
import net.posprinter.IConnectListener;
import net.posprinter.IDeviceConnection;
import net.posprinter.IPOSListener;
import net.posprinter.posprinterface.IDataCallback;
import net.posprinter.posprinterface.IStatusCallback;
import result.PortResult;
import status.ResultCode;

/**
 * 端口基类：连接成功后开启写入线程，从队列中取出数据发送
 * 同步模式下直接发送、直接释放资源；异步模式下由AppContext的线程池执行
 */
public abstract class BasePort implements IDeviceConnection {
    // 是否准备好发送数据
    public boolean connected = false;
    // 回调
    public WeakReference callbackRef;
    public IPOSListener posListener;
    public IConnectListener connectListener;
    public IDataCallback dataCallback;
    /**
     * Filled by sendData and drained by WriteLoop; it is created without a capacity limit and is
     * cleared when the port closes or a write fails.
     */
    public final LinkedBlockingQueue writeQueue = new LinkedBlockingQueue();
    public Thread workerThread;
    /**
     * Set by connect only while empty, so the first address given is the one passed to
     * connectListener in later callbacks.
     */
    public String portInfo = "";
    /**
     * Shared by the "connect first" warning in sendData and the success notification in WriteLoop;
     * both use it to space their events at least 2000 ms apart.
     */
    public long lastWarnTime = 0;
    // 同步模式 不需要thread
    public boolean syncMode = false;
    public boolean ready = false;

    /**
     * On success the implementation must have set connected, because WriteLoop only runs while
     * connected is true.
     */
    public abstract PortResult open(String portInfo);

    /**
     * writeChunked treats any result code other than WriteDataSuccess as a failure and stops
     * sending.
     */
    public abstract PortResult write(byte[] data, int offset, int count);

    public abstract void disconnect();

    public abstract boolean isConnected();

    // 返回通讯状态
    @Override
    public void getStatus(byte[] parms, IStatusCallback callback) {
        // Answers on the caller's thread: 1 when isConnected() holds, 0 otherwise.
        callback.receive(isConnected() ? 1 : 0);
    }

    // 异步连接
    @Override
    public void connect(String portIo, IConnectListener callback) {
        syncMode = false;

        // An existing connection is closed first; in async mode that close is only queued on
        // workExecutor, before openPort is queued.
        if (connected) {
            close();
        }

        if (portInfo.isEmpty()) {
            portInfo = portIo;
        }
        connectListener = callback;
        // open may block on socket setup, so it runs on the work executor and reports back through
        // onOpenResult.
        AppContext.workExecutor.execute(() -> openPort(portIo));
    }

    // 异步写入数据
    @Override
    public void sendData(byte[] data) {
        if (connected) {
            // In sync mode the write happens on the caller's thread; in async mode the data only
            // joins writeQueue, and any failure arrives later through reportError.
            if (syncMode) {
                writeSync(data);
            } else {
                try {
                    writeQueue.put(data);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    reportStatus(3, e.getMessage());
                    close();
                }
            }
        } else if (System.currentTimeMillis() - lastWarnTime > 2000) {
            // Example: with lastWarnTime at 0 the first call warns; a call 1500 ms later is
            // silent, and one 2500 ms after the first warns again.
            lastWarnTime = System.currentTimeMillis();
            reportStatus(3, "Please connect the device first");
        }
    }

    // 异步关闭连接
    @Override
    public void close() {
        if (syncMode) {
            release();
        } else {
            AppContext.workExecutor.execute(this::closeAndCleanup);
        }
    }

    public final void openPort(String portInfo) {
        onOpenResult(open(portInfo));
    }

    /**
     * Success starts the writer thread and reports 1, a permission request reports nothing and
     * starts no thread, and any other code reports 2.
     */
    public void onOpenResult(PortResult result) {
        int code;
        if (result.getCode() == ResultCode.OpenPortSuccess) {
            // Started after open has set connected, which keeps the loop running.
            workerThread = new Thread(new WriteLoop());
            workerThread.start();
            code = 1;
        } else if (result.getCode() == ResultCode.OpenPortRequestPermission) {
            return;
        } else {
            code = 2;
        }
        reportStatus(code, result.getMessage());
    }

    /**
     * In async mode listeners run on callbackExecutor, off the writer and work threads; in sync
     * mode they are called directly.
     */
    public void reportStatus(int code, String message) {
        if (syncMode) {
            notifyListeners(code, message);
        } else {
            AppContext.callbackExecutor.execute(() -> notifyListeners(code, message));
        }
    }

    /**
     * Like reportStatus but also closes the port after notifying; in async mode failAndClose does
     * both on the callback executor.
     */
    public void reportError(int code, String message) {
        if (syncMode) {
            notifyListeners(code, message);
            close();
        } else {
            AppContext.callbackExecutor.execute(() -> failAndClose(code, message));
        }
    }

    public final void notifyListeners(int code, String message) {
        if (posListener != null) {
            posListener.onStatus(code, message);
        }
        if (connectListener != null) {
            connectListener.onStatus(code, portInfo, message);
        }
    }

    public final void failAndClose(int code, String message) {
        if (posListener != null) {
            posListener.onStatus(code, message);
        }
        if (connectListener != null) {
            connectListener.onStatus(code, portInfo, message);
        }
        close();
    }

    /**
     * Async teardown: posListener and dataCallback are dropped before disconnect, while
     * connectListener is kept.
     */
    public final void closeAndCleanup() {
        posListener = null;
        dataCallback = null;
        disconnect();
        try {
            // Gives the device a moment to take the last bytes before the write thread stops.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // An interrupt during the pause is rethrown as a RuntimeException, so the rest of the
            // cleanup does not run.
            throw new RuntimeException(e);
        }

        if (workerThread != null) {
            // Wakes WriteLoop if it is blocked in take, which ends the loop.
            workerThread.interrupt();
            workerThread = null;
        }

        writeQueue.clear();
    }

    /**
     * Example: 1300 bytes go out as 512, 512 and 276; the first non-success result is returned at
     * once, after earlier chunks were already sent. Arrays under 512 bytes, empty ones included,
     * take a single write call.
     */
    public final PortResult writeChunked(byte[] bytes) {
        // 按512字节分块发送
        if (bytes.length < 512) {
            return write(bytes, 0, bytes.length);
        }
        int count = bytes.length;
        int index = 0;
        while (index < count) {
            int ready = Math.min(count - index, 512);
            PortResult result = write(bytes, index, ready);
            if (result.getCode() == ResultCode.WriteDataSuccess) {
                index += ready;
            } else {
                return result;
            }
        }
        return new PortResult(ResultCode.WriteDataSuccess, "send " + bytes.length + " bytes.\n", bytes.length);
    }

    // 同步写入数据
    public int writeSync(byte[] data) {
        // Returns -1 without any warning when not connected.
        if (!connected) {
            return -1;
        }
        PortResult result = writeChunked(data);

        // Only WriteDataFailed triggers the status 4 report and close; any other non-success code
        // returns -1 without a report.
        if (result.getCode() == ResultCode.WriteDataFailed) {
            // 向上层回调发送失败消息
            reportStatus(4, result.getMessage());

            close();
        }
        if (result.getCode() == ResultCode.WriteDataSuccess) {
            return data.length;
        } else {
            return -1;
        }
    }

    // 同步释放资源
    public void release() {
        // Same teardown as closeAndCleanup, but on the caller's thread and without the 100 ms
        // pause.
        posListener = null;
        dataCallback = null;
        disconnect();

        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }

        writeQueue.clear();
    }

    public class WriteLoop implements Runnable {
        @Override
        public void run() {
            try {
                // connected is checked only between items; the loop also ends through
                // InterruptedException when take is interrupted at close.
                while (connected) {
                    byte[] data = (byte[]) writeQueue.take();
                    PortResult result = writeChunked(data);

                    // Success callbacks share lastWarnTime and its 2000 ms window with sendData's
                    // warning, so writes within that window produce no callback.
                    if (result.getCode() == ResultCode.WriteDataSuccess) {
                        // 发送成功
                        if (callbackRef != null && callbackRef.get() != null && System.currentTimeMillis() - lastWarnTime > 2000) {
                            lastWarnTime = System.currentTimeMillis();
                            AppContext.callbackExecutor.execute(() -> notifyWritten(data));
                        }
                    } else {
                        // 清空发送队列
                        writeQueue.clear();
                        // 向上层回调发送失败消息
                        reportError(4, result.getMessage());
                    }
                }
            } catch (InterruptedException ignore) {
            }
        }

        /**
         * callbackRef must hold an IStatusCallback; it receives the length of the array just
         * written.
         */
        public final void notifyWritten(byte[] data) {
            ((IStatusCallback) callbackRef.get()).receive(data.length);
        }
    }
}
