// Stand-in for the posprinter SDK's native serial port: opens the device file for reading and
// writing (the line settings of a real tty are left as they are).
package net.posprinter.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialControl {
    private final FileInputStream input;
    private final FileOutputStream output;

    public SerialControl(File device, int baudRate, int flags) throws IOException {
        output = new FileOutputStream(device, true);
        input = new FileInputStream(device);
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() {
        try {
            input.close();
        } catch (IOException ignored) {
        }
        try {
            output.close();
        } catch (IOException ignored) {
        }
    }
}
