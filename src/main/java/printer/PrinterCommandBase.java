/*
 * Holds the device connection and charset shared by command builders, turns strings into bytes in
 * that charset, and logs every outgoing byte array in readable form before handing it to the
 * connection.
 */
package printer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import encoding.ByteEncoding;
import app.log.AppLogger;

import net.posprinter.IDeviceConnection;
import net.posprinter.posprinterface.IStatusCallback;

public abstract class PrinterCommandBase {
    public IDeviceConnection connection;
    /**
     * Read by every encode call, so changing it affects all later commands.
     */
    public String charset = "GBK";

    public PrinterCommandBase(IDeviceConnection connection) {
        this.connection = connection;
    }

    public void writeToStream(ByteArrayOutputStream stream, byte[] input) {
        try {
            stream.write(input);
        } catch (IOException e) {
            // write(byte[]) comes from OutputStream and declares IOException, so it is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    public byte[] encode(String value) {
        return ByteEncoding.stringToBytes(value, charset);
    }

    public void queryStatus(IStatusCallback callback) {
        byte[] input = new byte[0];
        this.connection.getStatus(input, callback);
    }

    public PrinterCommandBase sendBytes(byte[] buffer) {
        String log = ByteEncoding.bytesToString(buffer);
        AppLogger.log(log);
        this.connection.sendData(buffer);
        return this;
    }
}
