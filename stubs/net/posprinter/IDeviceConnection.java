// Stand-in for the posprinter SDK (not served by any registry): the device link that printer
// commands are written to. The project's printer.port classes implement it.
package net.posprinter;

import net.posprinter.posprinterface.IStatusCallback;

public interface IDeviceConnection {
    /** Opens the link to the device named by info (address, IP, "path,baud" or USB device name). */
    void connect(String info, IConnectListener listener);

    /** Queues the bytes for the device. */
    void sendData(byte[] data);

    /** Sends a status query and answers through the callback. */
    void getStatus(byte[] command, IStatusCallback callback);

    void close();
}
