/*
 * Serial port that opens a device through SerialControl and writes print data to its output
 * stream. portInfo has the form "path,baud"; connected is set once both streams are obtained, and
 * isConnected reports only that flag.
 */
package printer.port;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.posprinter.serial.SerialControl;
import result.PortResult;
import status.ResultCode;

public class SerialPort extends BasePort {
    public SerialControl serialControl;
    public OutputStream outputStream;
    public InputStream inputStream;

    @Override
    public PortResult open(String portInfo) {
        try {
            // Example: "path,9600" gives File("path") and baud 9600; fields after the second are
            // ignored, and a non-numeric baud throws NumberFormatException, which is caught below
            // as OpenPortFailed.
            String[] param = portInfo.split(",");
            if (param.length < 2) {
                return new PortResult(ResultCode.OpenPortFailed, "info Format error!");
            }

            serialControl = new SerialControl(new File(param[0]), Integer.parseInt(param[1]), 0);
            outputStream = serialControl.getOutputStream();
            inputStream = serialControl.getInputStream();
            connected = true;
        } catch (Exception e) {
            e.printStackTrace();
            return new PortResult(ResultCode.OpenPortFailed, e.getMessage());
        }

        return new PortResult(ResultCode.OpenPortSuccess, "Open Serial port success !\n");
    }

    @Override
    public PortResult write(byte[] data, int offset, int count) {
        // Read once into a local, so a concurrent disconnect that nulls the field cannot cause a
        // null dereference between the check and the write.
        OutputStream out = outputStream;
        if (!connected || out == null)
            return new PortResult(ResultCode.WriteDataFailed, "serial port was closed !\n");

        try {
            out.write(data, offset, count);
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the flag ends WriteLoop after its reportError, and later writes fail the
            // check above.
            connected = false;
            return new PortResult(ResultCode.WriteDataFailed, e.toString());
        }
        return new PortResult(ResultCode.WriteDataSuccess, "Send " + count + " bytes .\n", count);
    }

    @Override
    public void disconnect() {
        // connected is cleared only when an output stream exists; each resource is closed
        // separately, so a failure on one does not stop the others.
        if (outputStream != null) {
            connected = false;

            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            outputStream = null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            inputStream = null;
        }

        if (serialControl != null) {
            serialControl.close();
            serialControl = null;
        }
    }

    @Override
    public boolean isConnected() {
        // Returns only the flag; nothing is queried from the device.
        return connected;
    }
}
