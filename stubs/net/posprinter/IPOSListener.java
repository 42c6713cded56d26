// Stand-in for the posprinter SDK: port status listener (code and message).
package net.posprinter;

public interface IPOSListener {
    void onStatus(int code, String message);
}
