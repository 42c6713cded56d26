// Stand-in for the posprinter SDK: told the outcome of a connect (1 connected, 2 failed, 3-7 link
// events), the connect info and a message.
package net.posprinter;

public interface IConnectListener {
    void onStatus(int code, String connectInfo, String message);
}
