// Stand-in for the posprinter SDK: receives bytes read back from a device.
package net.posprinter.posprinterface;

public interface IDataCallback {
    void receive(byte[] data);
}
