// Stand-in for the posprinter SDK: receives a status value (1 connected / 0 not, or a byte count).
package net.posprinter.posprinterface;

public interface IStatusCallback {
    void receive(int status);
}
